package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class UniWebView extends WebView {

    private static final Map<String,String> neteaseMethodMaps;
    private String mRemoteUrl;
    private BatteryInfo mBatteryInfo;
    public static String getUserTicketCallbackFunc;
    WebViewConfig mWebviewParams;

    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;

    private boolean gmbridgeInterceptUrl(String url) {
        boolean handled;
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "gmbridgeInterceptUrl...");
        $jacocoInit[459] = true;
        if (url.contains("csa/upload/image")) {
            $jacocoInit[460] = true;
            if (this.mWebviewParams.isIndependentWebview()) {
                $jacocoInit[461] = true;
            } else {
                this.mRemoteUrl = url;
                $jacocoInit[462] = true;
                if (this.mWebviewParams.isDeleteCamera()) {
                    $jacocoInit[463] = true;
                    showFileChooser("image/*");
                    $jacocoInit[467] = true;
                } else if (this.mWebviewParams.isShowCamera()) {
                    $jacocoInit[465] = true;
                    showImgPickDialog(999, null, "image/*");
                    $jacocoInit[466] = true;
                } else {
                    $jacocoInit[464] = true;
                    showFileChooser("image/*");
                    $jacocoInit[467] = true;
                }
                handled = true;
                $jacocoInit[468] = true;
                return handled;
            }
        } else if (url.contains("csa/info")) {
            $jacocoInit[469] = true;
            String callbackFuncOfInfo = UriUtil.getQueryParameter(url, "callback");
            $jacocoInit[470] = true;
            NgWebviewLog.d("UniSDK UniWebView", "info callback = " + callbackFuncOfInfo);
            $jacocoInit[471] = true;
            DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo(getContext(), this.mWebviewParams.getGmbridgeVersion());
            if (this.mBatteryInfo == null) {
                $jacocoInit[472] = true;
            } else {
                deviceInfo.batteryLevel = this.mBatteryInfo.batteryLevel;
                deviceInfo.batteryStatus = this.mBatteryInfo.batteryStatus;
                $jacocoInit[473] = true;
            }
            String infoMapStr = deviceInfo.toJson();
            $jacocoInit[474] = true;
            jsCallback(infoMapStr, callbackFuncOfInfo);
            $jacocoInit[475] = true;
        } else if (url.contains("csa/set_window_size")) {
            if (this.mWebViewCallbackOfUniSDK == null) {
                $jacocoInit[478] = true;
                return false;
            } else {
                $jacocoInit[476] = true;
                boolean result = this.mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfSetWindowSize(url);
                $jacocoInit[477] = true;
                return result;
            }
        } else if (url.contains("csa/play_video")) {
            $jacocoInit[479] = true;
            String urlVideo = UriUtil.getQueryParameter(url, "link");
            $jacocoInit[480] = true;
            Uri uriVideo = Uri.parse(urlVideo);
            $jacocoInit[481] = true;
            Intent intentVideo = new Intent("android.intent.action.VIEW");
            $jacocoInit[482] = true;
            intentVideo.setDataAndType(uriVideo, "video/mp4");
            $jacocoInit[483] = true;
            HookManager.startActivity(getContext(), intentVideo);
            $jacocoInit[484] = true;
        } else if (url.contains("//extend")) {
            $jacocoInit[485] = true;
            NgWebviewLog.d("UniSDK UniWebView", "extend func");
            $jacocoInit[486] = true;
            String func;
            if (!url.contains("?")) {
                $jacocoInit[487] = true;
                int extendIndex = url.indexOf("//extend");
                func = url.substring(extendIndex + 9);
                $jacocoInit[488] = true;
            } else {
                int extendIndex = url.indexOf("//extend");
                func = url.substring(extendIndex + 9, url.indexOf("?"));
                $jacocoInit[489] = true;
            }
            NgWebviewLog.d("UniSDK UniWebView", "func : " + func);
            $jacocoInit[490] = true;
            Uri urlExtend = Uri.parse(url);
            $jacocoInit[491] = true;
            String paramStr = urlExtend.getQueryParameter("params");
            $jacocoInit[492] = true;
            if (TextUtils.isEmpty(paramStr)) {
                $jacocoInit[493] = true;
                NgWebviewLog.e("UniSDK UniWebView", "gmbridgeInterceptUrl //extend params is null ");
                $jacocoInit[494] = true;
                return true;
            } else {
                NgWebviewLog.d("UniSDK UniWebView", "params : " + paramStr);
                try {
                    $jacocoInit[495] = true;
                    JSONObject paramsJson = new JSONObject(paramStr);
                    $jacocoInit[496] = true;
                    paramsJson.put("methodId", "gm" + func);
                    $jacocoInit[497] = true;
                    String json = paramsJson.toString();
                    $jacocoInit[498] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "json : " + json);
                    $jacocoInit[499] = true;
                    if (this.mWebviewParams.isIndependentWebview()) {
                        $jacocoInit[500] = true;
                    } else {
                        $jacocoInit[501] = true;
                        callExtendFunc(json, true);
                        $jacocoInit[502] = true;
                    }
                    $jacocoInit[503] = true;
                } catch (Exception e) {
                    // params is not JSON: build the request from the query parameters instead
                    try {
                        $jacocoInit[504] = true;
                        JSONObject paramsJson = new JSONObject();
                        $jacocoInit[505] = true;
                        paramsJson.put("methodId", "gm" + func);
                        $jacocoInit[506] = true;
                        Set<String> paramNames = urlExtend.getQueryParameterNames();
                        $jacocoInit[507] = true;
                        if (paramNames == null) {
                            $jacocoInit[508] = true;
                        } else if (paramNames.isEmpty()) {
                            $jacocoInit[509] = true;
                        } else {
                            $jacocoInit[510] = true;
                            $jacocoInit[511] = true;
                            for (String key : paramNames) {
                                $jacocoInit[513] = true;
                                String value = urlExtend.getQueryParameter(key);
                                $jacocoInit[514] = true;
                                paramsJson.put(key, value);
                                $jacocoInit[515] = true;
                            }
                            $jacocoInit[512] = true;
                        }
                        String json = paramsJson.toString();
                        $jacocoInit[516] = true;
                        NgWebviewLog.d("UniSDK UniWebView", "json : " + json);
                        $jacocoInit[517] = true;
                        if (this.mWebviewParams.isIndependentWebview()) {
                            $jacocoInit[518] = true;
                        } else {
                            $jacocoInit[519] = true;
                            callExtendFunc(json, true);
                            $jacocoInit[520] = true;
                        }
                        $jacocoInit[521] = true;
                    } catch (Exception e1) {
                        $jacocoInit[522] = true;
                        NgWebviewLog.e("UniSDK UniWebView", "extend func Exception : " + e1.getMessage());
                        $jacocoInit[523] = true;
                    }
                }
            }
            $jacocoInit[524] = true;
        } else if (url.contains("csa/market")) {
            $jacocoInit[525] = true;
            String urlMarket = UriUtil.getQueryParameter(url, "url");
            $jacocoInit[526] = true;
            Intent intentMarket = new Intent("android.intent.action.VIEW");
            $jacocoInit[527] = true;
            intentMarket.addCategory("android.intent.category.BROWSABLE");
            $jacocoInit[528] = true;
            intentMarket.setData(Uri.parse(urlMarket));
            $jacocoInit[529] = true;
            HookManager.startActivity(getContext(), intentMarket);
            $jacocoInit[530] = true;
        } else if (url.contains("csa/set_screen_orientation")) {
            $jacocoInit[531] = true;
            if (this.mWebviewParams.isFloatView()) {
                $jacocoInit[532] = true;
                NgWebviewLog.e("UniSDK UniWebView", "float view is no support set_screen_orientation");
                $jacocoInit[533] = true;
                return true;
            } else {
                String orientationStr = UriUtil.getQueryParameter(url, "orientation");
                $jacocoInit[534] = true;
                if (TextUtils.isEmpty(orientationStr)) {
                    $jacocoInit[535] = true;
                    NgWebviewLog.e("UniSDK UniWebView", "orientation is null");
                    $jacocoInit[536] = true;
                    return true;
                } else {
                    int orientation = Integer.parseInt(orientationStr);
                    if (1 == orientation) {
                        $jacocoInit[537] = true;
                        this.mWebviewParams.setOrientation(2);
                        $jacocoInit[538] = true;
                    } else if (2 == orientation) {
                        $jacocoInit[539] = true;
                        this.mWebviewParams.setOrientation(1);
                        $jacocoInit[540] = true;
                    } else {
                        this.mWebviewParams.setOrientation(orientation);
                        $jacocoInit[541] = true;
                    }
                    if (this.mWebViewCallbackOfUniSDK == null) {
                        $jacocoInit[542] = true;
                    } else {
                        $jacocoInit[543] = true;
                        this.mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfSetScreenOrientation();
                        $jacocoInit[544] = true;
                    }
                }
            }
            $jacocoInit[545] = true;
        } else if (url.contains("getUserTicket")) {
            $jacocoInit[546] = true;
            String getUserTicketFunc = UriUtil.getQueryParameter(url, "callback");
            $jacocoInit[547] = true;
            NgWebviewLog.d("UniSDK UniWebView", "getUserTicket callback = " + getUserTicketFunc);
            $jacocoInit[548] = true;
            if (TextUtils.isEmpty(getUserTicketFunc)) {
                $jacocoInit[549] = true;
            } else {
                getUserTicketCallbackFunc = getUserTicketFunc;
                $jacocoInit[550] = true;
                JSONObject jsUserTicketObject = new JSONObject();
                try {
                    $jacocoInit[551] = true;
                    jsUserTicketObject.put("methodId", "getUserTicket");
                    $jacocoInit[552] = true;
                    jsUserTicketObject.put("source", "gmbridge");
                    $jacocoInit[553] = true;
                    String jsonUserTicket = jsUserTicketObject.toString();
                    $jacocoInit[554] = true;
                    if (this.mWebviewParams.isIndependentWebview()) {
                        $jacocoInit[555] = true;
                    } else {
                        $jacocoInit[556] = true;
                        if (SdkMgr.getInst() != null) {
                            $jacocoInit[557] = true;
                            ((SdkBase) SdkMgr.getInst()).ntExtendFunc(jsonUserTicket);
                            $jacocoInit[558] = true;
                        } else if (this.mWebViewCallbackOfUniSDK == null) {
                            $jacocoInit[559] = true;
                        } else {
                            $jacocoInit[560] = true;
                            this.mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfIPC(jsonUserTicket);
                            $jacocoInit[561] = true;
                        }
                    }
                    $jacocoInit[562] = true;
                } catch (Exception e) {
                    $jacocoInit[563] = true;
                    NgWebviewLog.e("UniSDK UniWebView", "getUserTicket Exception: " + e.getMessage());
                    $jacocoInit[564] = true;
                }
            }
            $jacocoInit[565] = true;
        } else if (url.contains("callNeteaseMethod")) {
            $jacocoInit[566] = true;
            String method = UriUtil.getQueryParameter(url, "method");
            $jacocoInit[567] = true;
            NgWebviewLog.d("UniSDK UniWebView", "callNeteaseMethod method = " + method);
            $jacocoInit[568] = true;
            String callbackFunc = UriUtil.getQueryParameter(url, "callback");
            $jacocoInit[569] = true;
            NgWebviewLog.d("UniSDK UniWebView", "callNeteaseMethod callback = " + callbackFunc);
            $jacocoInit[570] = true;
            if (TextUtils.isEmpty(method)) {
                $jacocoInit[571] = true;
            } else if (TextUtils.isEmpty(callbackFunc)) {
                $jacocoInit[572] = true;
            } else {
                $jacocoInit[573] = true;
                neteaseMethodMaps.put(method, callbackFunc);
                $jacocoInit[574] = true;
                JSONObject jsNeteaseObject = new JSONObject();
                try {
                    $jacocoInit[575] = true;
                    jsNeteaseObject.put("methodId", method);
                    $jacocoInit[576] = true;
                    jsNeteaseObject.put("source", "gmbridge");
                    $jacocoInit[577] = true;
                    String neteaseMethod = jsNeteaseObject.toString();
                    $jacocoInit[578] = true;
                    if (this.mWebviewParams.isIndependentWebview()) {
                        $jacocoInit[579] = true;
                    } else {
                        $jacocoInit[580] = true;
                        if (SdkMgr.getInst() != null) {
                            $jacocoInit[581] = true;
                            ((SdkBase) SdkMgr.getInst()).ntExtendFunc(neteaseMethod);
                            $jacocoInit[582] = true;
                        } else if (this.mWebViewCallbackOfUniSDK == null) {
                            $jacocoInit[583] = true;
                        } else {
                            $jacocoInit[584] = true;
                            this.mWebViewCallbackOfUniSDK.handleOnInterceptUrlOfIPC(neteaseMethod);
                            $jacocoInit[585] = true;
                        }
                    }
                    $jacocoInit[586] = true;
                } catch (Exception e) {
                    $jacocoInit[587] = true;
                    NgWebviewLog.e("UniSDK UniWebView", "callNeteaseMethod Exception: " + e.getMessage());
                    $jacocoInit[588] = true;
                }
            }
            $jacocoInit[589] = true;
        } else if (url.contains("cbgAuthReq")) {
            $jacocoInit[590] = true;
            String action = UriUtil.getQueryParameter(url, "action");
            $jacocoInit[591] = true;
            if (!"openBrowser".equalsIgnoreCase(action)) {
                $jacocoInit[592] = true;
            } else {
                $jacocoInit[593] = true;
                String param_url = UriUtil.getQueryParameter(url, "webUrl");
                $jacocoInit[594] = true;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(param_url));
                $jacocoInit[595] = true;
                HookManager.startActivity(getContext(), intent);
                $jacocoInit[596] = true;
            }
            $jacocoInit[597] = true;
        } else if (url.contains("cc://")) {
            $jacocoInit[598] = true;
            if (isApplicationAvilible("com.netease.cc")) {
                $jacocoInit[599] = true;
                try {
                    String ccAction = url;
                    if (url.contains("action=cc://")) {
                        $jacocoInit[601] = true;
                        ccAction = UriUtil.getQueryParameter(url, "action");
                        $jacocoInit[602] = true;
                    } else {
                        $jacocoInit[603] = true;
                    }
                    NgWebviewLog.d("UniSDK UniWebView", "cc action = " + ccAction);
                    $jacocoInit[604] = true;
                    Intent ccIntent = new Intent("android.intent.action.VIEW", Uri.parse(ccAction));
                    $jacocoInit[605] = true;
                    ccIntent.setFlags(805306368);
                    $jacocoInit[606] = true;
                    HookManager.startActivity(getContext(), ccIntent);
                    $jacocoInit[607] = true;
                } catch (Exception e) {
                    $jacocoInit[608] = true;
                    NgWebviewLog.w("UniSDK UniWebView", "open cc Exception : " + e.getMessage());
                    $jacocoInit[609] = true;
                }
                $jacocoInit[610] = true;
            } else {
                $jacocoInit[600] = true;
                return false;
            }
        } else {
            $jacocoInit[611] = true;
            return false;
        }
        handled = true;
        return handled;
    }

}
