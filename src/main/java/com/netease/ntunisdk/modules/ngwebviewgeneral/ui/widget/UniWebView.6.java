package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UniWebView extends WebView {

    private boolean isHasAlipaySdk;
    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;
    WebViewConfig mWebviewParams;
    String mCurPageUrl;     //保存当前网页的 url
    final Map<String, Integer> mPagescrollXMap;       //保存 url - X轴偏移量
    final Map<String, Integer> mPagescrollYMap;       //保存 url - Y轴偏移量


    final boolean interceptUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (gmbridgeInterceptUrl(url)) {
            return true;
        }

        if (isHasAlipaySdk) {
            PayTask task = new PayTask((Activity) getContext());
            boolean isIntercepted = task.payInterceptorWithUrl(url, false, new H5PayCallback() {
                @Override
                public void onPayResult(H5PayResultModel result) {
                    final String returnUrl = result.getReturnUrl();
                    result.getResultCode();
                    if (!TextUtils.isEmpty(returnUrl)) {
                        // 有返回地址时在 UI 线程加载该地址
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(returnUrl)) {
                                    loadUrl(returnUrl);
                                }
                            }
                        });
                    } else {
                        if (mWebViewCallbackOfUniSDK == null) {
                            return;
                        }
                        mWebViewCallbackOfUniSDK.handleOnPayResult(result);
                    }
                }
            });
            if (isIntercepted) {
                return true;
            }
        }

        String wxPre = new String(new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'});
        if (url.startsWith("uniweb://")) {
            NgWebviewLog.d("UniSDK UniWebView","interceptUrl url:"+url);
            String decodeUrl = URLDecoder.decode(url.substring("uniweb://".length()));
            NgWebviewLog.d("UniSDK UniWebView","decodeUrl url:"+decodeUrl);
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(decodeUrl);
            }catch (JSONException e){
                NgWebviewLog.d("UniSDK UniWebView", "JSONException:"+e.getMessage());
            }
            String method = json.optString("func");
            if("getNetworkType".equalsIgnoreCase(method)){

                getNetworkType(json.optString("callback"));
            }else{
                runCallback(json.toString(), json.optString("callback"));
            }

            return true;
        }

        /**
         * 微信支付处理
         */
        if (url.startsWith(wxPre)) {
            if (isWxInstall()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                HookManager.startActivity(getContext(), intent);
            } else {
                String tips = LanguageUtil.getStringForLanguageCode(getContext(),R.string.ng_wv_wechat_not_installed);
                if(!TextUtils.isEmpty(tips)){
                    Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                }
                goBack();
            }
            return true;
        }

        /**
         * 支付宝支付处理
         */
        if (url.startsWith("alipays://platformapi/startApp?")) {
            if (isAliPayInstalled()) {
                startAlipayActivity(url);
            } else {
                String tips = LanguageUtil.getStringForLanguageCode(getContext(),R.string.ng_wv_alipay_not_installed);
                if(!TextUtils.isEmpty(tips)){
                    Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        if (url.startsWith("idvurl://") || url.startsWith("unisdk-jsbridge://")) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("func", "interceptUrl");
                jsonParams.put("params", url);
                runCallback(jsonParams.toString(), "");
                return true;
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK UniWebView", "interceptUrl: idvurl:// or unisdk-jsbridge:// JSONException: " + e.getMessage());
                return true;
            }
        }

        if (url.startsWith("intent://")) {
            NgWebviewLog.d("UniSDK UniWebView", "interceptUrl: url.startsWith(\"intent://\")");
            try {
                // 获取intent 解析 url -> intent
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent == null) {
                    return true;
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // 没有可处理的 activity 时，http(s) 的 intent 加载 browser_fallback_url 指向的页面
                PackageManager packageManager = getContext().getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    HookManager.startActivity(getContext(), intent);
                } else {
                    if ("https".equals(intent.getScheme()) || "http".equals(intent.getScheme())) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (TextUtils.isEmpty(fallbackUrl)) {
                            NgWebviewLog.e("UniSDK UniWebView", "browser_fallback_url is null");
                        } else {
                            loadUrl(fallbackUrl);
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK UniWebView", "interceptUrl: url.startsWith(\"intent://\")  Exception: " + e.getMessage());
                return true;
            }
        }


        if (!url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                HookManager.startActivity(getContext(), intent);
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK UniWebView", "startActivity failed with url=" + url + ", Exception: " + e.getMessage());
                return true;
            }
            return true;
        } else if (url.endsWith(".pdf")) {
            if (mWebviewParams.isHasPdfView()) {
                if (mWebViewCallbackOfUniSDK != null) {
                    return mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfPDF(url);
                }
                return false;
            }
        }

        if (!url.equals(mCurPageUrl)) {
            int xSpace = getScrollX();
            // 判断页面是否有x轴方向上的滑动
            if (xSpace > 0) {
                mPagescrollXMap.put(mCurPageUrl, xSpace);
            }
            int ySpace = getScrollY();
            // 判断页面是否有y轴方向上的滑动
            if (ySpace > 0) {
                mPagescrollYMap.put(mCurPageUrl, ySpace);
            }
        }
        return false;
    }

}
