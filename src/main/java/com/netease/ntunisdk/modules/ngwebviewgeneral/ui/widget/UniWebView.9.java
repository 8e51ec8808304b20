package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SaveImageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class UniWebView extends WebView {
    private static final Map<String, String> neteaseMethodMaps;

    WebViewConfig mWebviewParams;
    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;
    private UniWebViewCallback callback;



    private void setUniWebViewImmersiveLayout(){
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            activity.runOnUiThread(() -> {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            });

        } else {
            NgWebviewLog.w("UniSDK UniWebView", "Context is not an Activity, cannot set immersive mode.");
        }
    }
    public static String getJScallback(String key) {
        return neteaseMethodMaps.get(key);
    }

    public void  loadedCustomJs(String customJS) {
        NgWebviewLog.i("UniSDK UniWebView", "loadedCustomJs--customJS: " + customJS);
        if (UriUtil.isLocalFile(customJS)) {
            String jsText = getJS(getContext(), customJS);
            if (TextUtils.isEmpty(jsText)) {
                NgWebviewLog.i("UniSDK UniWebView", "jsText is null ");
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js read from local fail, path=" + customJS);
            } else {
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js read from local success, path=" + customJS);
                if (Build.VERSION.SDK_INT > 19) {
                    evaluateJavascript(jsText, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK UniWebView", "onPageFinished " + "onReceiveValue CustomJS - Local File loaded success...");
                        }
                    });
                } else {
                    loadUrl(jsText);
                }
            }
        } else if (UriUtil.isHttpOrHttps(customJS)) {
            new Thread(new handleOnIORunnable(UniWebView.this, customJS)).start();
        } else {
            if (Build.VERSION.SDK_INT > 19) {
                evaluateJavascript(customJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        NgWebviewLog.i("UniSDK UniWebView", "onPageFinished " + "onReceiveValue CustomJS - jsText loaded success...");
                    }
                });
            } else {
                loadUrl(customJS);
            }
        }
    }

    private static class handleOnIORunnable implements Runnable {
        private String mCustomJS;
        private String jsString;
        private WeakReference<UniWebView> webViewRef;
        handleOnIORunnable(UniWebView webView, String customJS) {
            mCustomJS = customJS;
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void run() {
            try {
                if (webViewRef != null) {
                    UniWebView webView = webViewRef.get();
                    if (webView == null) return;
                    if (UniWebView.access$3400(webView)) return;
                    if (TextUtils.isEmpty(this.mCustomJS)) { } else {
                        jsString = convertInputStreamToString(UniWebView.httpGet(mCustomJS, "GET", null));
                    }
                    if (TextUtils.isEmpty(jsString)) { return;
                    }
                    else {
                        UniWebView.access$3500(webView).post(new handleOnLoadJSRunnable(webViewRef.get(), jsString));
                    }
                } else {
                    NgWebviewLog.e("UniSDK UniWebView", "handleOnLoadJSRunnable webViewRef is null.");
                }
               } catch ( Exception e) { NgWebviewLog.e("UniSDK UniWebView", "handleOnIORunnable Exception: " + e.getMessage()); }
        }
    }

    private static class handleOnLoadJSRunnable implements Runnable {
        private String mJSString;
        private WeakReference<UniWebView> webViewRef;
        handleOnLoadJSRunnable(UniWebView webView, String jsString) {
            mJSString = jsString;
            webViewRef = new WeakReference<UniWebView>(webView);
        }

        @Override
        public void run() {
            try {
                if (webViewRef != null) {
                    UniWebView webView = webViewRef.get();

                    if (webView == null) return;
                    if (UniWebView.access$3400(webView)) return;

                    if (Build.VERSION.SDK_INT > 19) {
                        NgWebviewLog.d("UniSDK UniWebView", "handleOnLoadJSRunnable mJSString: " + mJSString);
                        webView.evaluateJavascript(mJSString, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                NgWebviewLog.i("UniSDK UniWebView", "onPageFinished " + "onReceiveValue CustomJS - remote File loaded success...");
                            }
                        });

                    } else {
                        webView.loadUrl(mJSString);
                    }
                } else {
                    NgWebviewLog.e("UniSDK UniWebView", "handleOnLoadJSRunnable webViewRef is null.");
                }
            } catch (Exception e) { NgWebviewLog.e("UniSDK UniWebView", "handleOnLoadJSRunnable Exception: " + e.getMessage()); }
        }
    }

    private void save2Album(Bitmap bitmap) {
        try {
            File saveImageFile = new File(getContext().getExternalFilesDir("ngwebview"),"ngwebview_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(saveImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            onSaveSuccess(saveImageFile);
        } catch (Exception e) {
            showIsSaveImageSuccessTip(false);
            NgWebviewLog.e("UniSDK UniWebView", "save2Album Exception: " + e.getMessage());
        }
    }

    private void onSaveSuccess(File saveImageFile) {
        try {
            SaveImageUtil.save(getContext(), "image", saveImageFile.getPath(), "ngwebview", new SaveImageUtil.OnSaveResultListener() {
                @Override
                public void onResult(SaveImageUtil.SaveResult saveResult, String path) {
                }
            });
            showIsSaveImageSuccessTip(true);
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK UniWebView", "onSaveSuccess Exception: " + e.getMessage());
        }
    }

    private void showIsSaveImageSuccessTip(boolean isSuccess) {
        try {
            if (getContext() == null) return;
            Activity activity = (Activity) getContext();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String tip;
                        if (isSuccess) {
                            tip = LanguageUtil.saveImageSuccessTip;
                        } else {
                            tip = LanguageUtil.saveImageFailTip;
                        }
                        if (TextUtils.isEmpty(tip)) return;
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) { NgWebviewLog.e("UniSDK UniWebView", "showIsSaveImageSuccessTip Exception: " + e.getMessage()); }
                }
            });
        } catch (Exception e) { NgWebviewLog.e("UniSDK UniWebView", "showIsSaveImageSuccessTip Exception: " + e.getMessage()); }
    }

    final void callExtendFunc(String str, boolean handleOnInterceptUrlOfIPC) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (mWebviewParams == null) {
            } else {
                jsonObject.put("webviewCtx", mWebviewParams.getWebviewCtx());
            }
            final SdkBase sdkBase = (SdkBase) SdkMgr.getInst();

            if (sdkBase != null) {
                sdkBase.extendFuncCall(jsonObject.toString());
            } else if (handleOnInterceptUrlOfIPC) {
                if (mWebViewCallbackOfUniSDK == null) return;
                mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfIPC(jsonObject.toString());
            }
        } catch (Exception e) { NgWebviewLog.e("UniSDK UniWebView", "callExtendFunc Exception: " + e.getMessage()); }
    }

    public interface UniWebViewCallback {
        void callback(String callbackJS, String paramsJson);
    }
}
