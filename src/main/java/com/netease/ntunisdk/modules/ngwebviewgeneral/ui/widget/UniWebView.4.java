package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;
import org.json.JSONException;
import org.json.JSONObject;

public class UniWebView extends WebView {

    /**
     * webview配置参数
     */
    WebViewConfig mWebviewParams;

    /**
     * JS 桥接工具
     */
    String localJS;

    /**
     * 文件选择相关参数
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadCallBackAboveL;
    WebChromeClient.FileChooserParams mFileChooserParams;
    String mAcceptType;

    PermissionRequest cameraRequest;

    private boolean isHasAlipaySdk;

    private void initWebView() {
        boolean[] $jacocoInit = $jacocoInit();
        localJS = getJS(getContext(), "NTWKJSBridge.js");
        $jacocoInit[179] = true;
        if (!TextUtils.isEmpty(localJS)) {
            $jacocoInit[180] = true;
        } else {
            $jacocoInit[181] = true;
            NgWebviewLog.e("UniSDK UniWebView", "getJS is fail");
            $jacocoInit[182] = true;
        }
        setBackgroundColor(-1);
        $jacocoInit[183] = true;
        WebSettings ws = getSettings();
        $jacocoInit[184] = true;
        ws.setLoadWithOverviewMode(true); //设置自适应手机屏幕
        $jacocoInit[185] = true;
        ws.setUseWideViewPort(true);
        $jacocoInit[186] = true;
        ws.setDomStorageEnabled(true);
        $jacocoInit[187] = true;
        ws.setGeolocationEnabled(true);
        $jacocoInit[188] = true;
        ws.setUserAgentString(ws.getUserAgentString() + ";kyc/h5face;kyc/2.0");
        if (Build.VERSION.SDK_INT < 17) {
            $jacocoInit[189] = true;
        } else {
            $jacocoInit[190] = true;
            ws.setMediaPlaybackRequiresUserGesture(false);
            $jacocoInit[191] = true;
        }

        ws.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT < 21) {
            $jacocoInit[192] = true;
        } else {
            $jacocoInit[193] = true;
            // 安卓5.0及以上版本开启混合模式才可以加载http与https混合的网页图片
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            $jacocoInit[194] = true;
        }
        if (Build.VERSION.SDK_INT < 29) {
            $jacocoInit[195] = true;
        } else {
            $jacocoInit[196] = true;
            // 不启用强制深色模式
            setForceDarkAllowed(false);
            $jacocoInit[197] = true;
        }

        // 脚本版本为空时使用应用版本
        String appVersion = mWebviewParams.getAppVersionName(), scriptVersion = mWebviewParams.getScriptVersion();
        $jacocoInit[198] = true;
        $jacocoInit[199] = true;
        if (!TextUtils.isEmpty(scriptVersion)) {
            $jacocoInit[200] = true;
        } else {
            scriptVersion = appVersion;
            $jacocoInit[201] = true;
        }

        setUserAgent(ws,mWebviewParams.getYYGameID(),mWebviewParams.getAppVersionName(), scriptVersion, mWebviewParams.getChannelID(), mWebviewParams.getAdditionalUserAgent());

        $jacocoInit[202] = true;
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        $jacocoInit[203] = true;
        ws.setTextZoom(100);
        $jacocoInit[204] = true;
        ws.setAllowFileAccess(false);
        $jacocoInit[205] = true;
        ws.setAllowFileAccessFromFileURLs(false);
        $jacocoInit[206] = true;
        ws.setAllowUniversalAccessFromFileURLs(false);
        $jacocoInit[207] = true;
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        $jacocoInit[208] = true;

        ws.setJavaScriptEnabled(true );      // 启用JS
        $jacocoInit[209] = true;
        ws.setSavePassword(false);
        $jacocoInit[210] = true;
        ws.setDomStorageEnabled(true);
        $jacocoInit[211] = true;
        ws.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT < 11) {
            $jacocoInit[212] = true;
        } else if (Build.VERSION.SDK_INT >= 17) {
            $jacocoInit[213] = true;
        } else {
            $jacocoInit[214] = true;
            removeJavascriptInterface("searchBoxJavaBridge_");    //移除Js接口,防止漏洞攻击
            $jacocoInit[215] = true;
            removeJavascriptInterface("accessibility");
            $jacocoInit[216] = true;
            removeJavascriptInterface("accessibilityTraversal");
            $jacocoInit[217] = true;
        }

        if (Build.VERSION.SDK_INT < 19) {
            $jacocoInit[218] = true;
        } else {
            $jacocoInit[219] = true;
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                $jacocoInit[220] = true;
            } else {
                $jacocoInit[221] = true;
                setWebContentsDebuggingEnabled(true);
                $jacocoInit[222] = true;
            }
        }
        try {
            Class.forName("com.alipay.sdk.app.PayTask");//检查有无支付宝SDK
            isHasAlipaySdk = true;
            $jacocoInit[223] = true;
        } catch (Exception e) {
            isHasAlipaySdk = false;
            $jacocoInit[224] = true;
        }

        //设置Web视图
        setWebViewClient(new WebViewClient());
        $jacocoInit[225] = true;
        setWebChromeClient(new WebChromeClient());
        $jacocoInit[226] = true;
        setDownloadListener(new DownloadListener() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] $jacocoInit = $jacocoInit();
                $jacocoInit[0] = true;
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                boolean[] $jacocoInit = $jacocoInit();
                NgWebviewLog.d("UniSDK UniWebView", "onDownloadStart : " + url);
                $jacocoInit[1] = true;
                NgWebviewLog.d("UniSDK UniWebView", "userAgent : " + userAgent);
                $jacocoInit[2] = true;
                NgWebviewLog.d("UniSDK UniWebView", "contentDisposition : " + contentDisposition);
                $jacocoInit[3] = true;
                NgWebviewLog.d("UniSDK UniWebView", "mimetype : " + mimetype);
                $jacocoInit[4] = true;
                NgWebviewLog.d("UniSDK UniWebView", "contentLength : " + contentLength);
                $jacocoInit[5] = true;
                Intent intent = new Intent("android.intent.action.VIEW");
                $jacocoInit[6] = true;
                intent.addCategory("android.intent.category.BROWSABLE");
                $jacocoInit[7] = true;
                intent.setData(Uri.parse(url));
                $jacocoInit[8] = true;
                HookManager.startActivity(getContext(), intent);
                $jacocoInit[9] = true;
            }
            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes == null) {
                    probes = Offline.getProbes(-80115682206549298L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$8", 10);
                    $jacocoData = probes;
                }
                return probes;
            }
        });
        $jacocoInit[227] = true;
        //webview长按点击事件
        setOnLongClickListener(new View.OnLongClickListener() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] $jacocoInit = $jacocoInit();
                $jacocoInit[0] = true;
            }

            @Override
            public boolean onLongClick(View v) {
                boolean[] $jacocoInit = $jacocoInit();
                if (mWebviewParams.isIndependentWebview()) {
                    $jacocoInit[1] = true;
                    return false;
                }
                final WebView.HitTestResult htr = getHitTestResult();
                $jacocoInit[2] = true;
                NgWebviewLog.d("UniSDK UniWebView", "uniWv long Click, HitTestResult: " + htr);
                $jacocoInit[3] = true;
                NgWebviewLog.d("UniSDK UniWebView", "uniWv isfocus " + isFocusable());
                $jacocoInit[4] = true;
                if (htr.getType() == 5) {
                    $jacocoInit[5] = true;
                } else {
                    $jacocoInit[6] = true;
                    if (htr.getType() != 8) {
                        $jacocoInit[16] = true;
                        return false;
                    }
                    $jacocoInit[7] = true;
                }
                if (saveImageConfirmDialog != null) {
                    $jacocoInit[8] = true;
                } else if (getContext() == null) {
                    $jacocoInit[9] = true;
                } else {
                    $jacocoInit[10] = true;
                    saveImageConfirmDialog = new SaveImageConfirmDialog(getContext());
                    $jacocoInit[11] = true;
                }
                if (saveImageConfirmDialog == null) {
                    $jacocoInit[12] = true;
                } else {
                    $jacocoInit[13] = true;
                    saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                        private static transient boolean[] $jacocoData;

                        {
                            boolean[] $jacocoInit = $jacocoInit();
                            $jacocoInit[0] = true;
                        }

                        @Override
                        public void onClick(View v) {
                            boolean[] $jacocoInit = $jacocoInit();
                            mUrl = htr.getExtra();
                            $jacocoInit[1] = true;
                            DeviceUtil.getTargetSdkVersion(getContext());
                            $jacocoInit[2] = true;
                            if (!PermissionUtil.hasWritePermission(getContext().getApplicationContext())) {
                                $jacocoInit[3] = true;
                                NgWebviewLog.d("UniSDK UniWebView", "Long press to save the picture and apply for permission");
                                $jacocoInit[4] = true;
                                LanguageUtil.getPermissionText(getContext(), 329, mWebviewParams);
                                $jacocoInit[5] = true;
                                JSONObject paramJson = new JSONObject();
                                try {
                                    $jacocoInit[6] = true;
                                    paramJson.put("methodId", "requestPermission");
                                    $jacocoInit[7] = true;
                                    paramJson.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    $jacocoInit[8] = true;
                                    paramJson.put("firstText", LanguageUtil.msg);
                                    $jacocoInit[9] = true;
                                    paramJson.put("retryText", LanguageUtil.msg);
                                    $jacocoInit[10] = true;
                                    paramJson.put("positiveText", LanguageUtil.sure);
                                    $jacocoInit[11] = true;
                                    paramJson.put("negativeText", LanguageUtil.cancel);
                                    $jacocoInit[12] = true;
                                    paramJson.put("refuseTip", LanguageUtil.refuseTip);
                                    $jacocoInit[13] = true;
                                    paramJson.put("firstTwoBtn", "true");
                                    $jacocoInit[14] = true;
                                    paramJson.put("shouldRetry", "false");
                                    $jacocoInit[15] = true;
                                    paramJson.put("showDialog", LanguageUtil.enablePermissionTip);
                                    $jacocoInit[16] = true;
                                    paramJson.put("gotoSetting", "true");
                                    $jacocoInit[17] = true;
                                    paramJson.put("gotoSettingReason", LanguageUtil.settingTip);
                                    $jacocoInit[18] = true;
                                    paramJson.put("extra", "longClick");
                                    $jacocoInit[19] = true;
                                } catch (JSONException e) {
                                    $jacocoInit[20] = true;
                                    NgWebviewLog.e("UniSDK UniWebView", "request save Image Permission JSONException: " + e.getMessage());
                                    $jacocoInit[21] = true;
                                }
                                ModulesManager.getInst().extendFunc("uniWebView", "permission", paramJson.toString());
                                $jacocoInit[22] = true;
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "Lower versions of Android do not require permissions");
                                $jacocoInit[23] = true;
                                Thread t = new Thread(new Runnable() {
                                    private static transient boolean[] $jacocoData;

                                    {
                                        boolean[] $jacocoInit = $jacocoInit();
                                        $jacocoInit[0] = true;
                                    }

                                    @Override
                                    public void run() {
                                        boolean[] $jacocoInit = $jacocoInit();
                                        try {
                                            $jacocoInit[1] = true;
                                            if (TextUtils.isEmpty(mUrl)) {
                                                $jacocoInit[2] = true;
                                                NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                $jacocoInit[8] = true;
                                                return;
                                            }
                                            Bitmap bitmap;
                                            if (!UriUtil.isHttpOrHttps(mUrl)) {
                                                $jacocoInit[4] = true;
                                                bitmap = BitmapUtil.base64ToBitmap(mUrl);
                                                $jacocoInit[5] = true;
                                            } else {
                                                $jacocoInit[3] = true;
                                                $jacocoInit[6] = true;
                                                bitmap = BitmapUtil.getRemoteBitmap(mUrl);
                                                $jacocoInit[7] = true;
                                            }
                                            if (bitmap == null) {
                                                NgWebviewLog.e("UniSDK UniWebView", "longClick bitmap is null");
                                                $jacocoInit[11] = true;
                                            } else {
                                                $jacocoInit[9] = true;
                                                save2Album(bitmap);
                                                $jacocoInit[10] = true;
                                            }
                                            $jacocoInit[12] = true;
                                        } catch (Exception e) {
                                            $jacocoInit[13] = true;
                                            NgWebviewLog.e("UniSDK UniWebView", "longClick save2Album Exception: " + e.getMessage());
                                            $jacocoInit[14] = true;
                                        }
                                        $jacocoInit[15] = true;
                                    }
                                    private static boolean[] $jacocoInit() {
                                        boolean[] probes = $jacocoData;
                                        if (probes == null) {
                                            probes = Offline.getProbes(-8294550674135234063L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$9$1$1", 16);
                                            $jacocoData = probes;
                                        }
                                        return probes;
                                    }
                                });
                                $jacocoInit[24] = true;
                                t.start();
                                $jacocoInit[25] = true;
                            }
                            saveImageConfirmDialog.dismiss();
                            $jacocoInit[26] = true;
                        }
                        private static boolean[] $jacocoInit() {
                            boolean[] probes = $jacocoData;
                            if (probes == null) {
                                probes = Offline.getProbes(-8363371889868187715L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$9$1", 27);
                                $jacocoData = probes;
                            }
                            return probes;
                        }
                    }, new View.OnClickListener() {
                        private static transient boolean[] $jacocoData;

                        {
                            boolean[] $jacocoInit = $jacocoInit();
                            $jacocoInit[0] = true;
                        }

                        @Override
                        public void onClick(View v) {
                            boolean[] $jacocoInit = $jacocoInit();
                            saveImageConfirmDialog.dismiss();
                            $jacocoInit[1] = true;
                        }
                        private static boolean[] $jacocoInit() {
                            boolean[] probes = $jacocoData;
                            if (probes == null) {
                                probes = Offline.getProbes(-5151232327480595356L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$9$2", 2);
                                $jacocoData = probes;
                            }
                            return probes;
                        }
                    });
                    $jacocoInit[14] = true;
                }
                $jacocoInit[15] = true;
                return true;
            }

            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes == null) {
                    probes = Offline.getProbes(1714306269723025707L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$9", 17);
                    $jacocoData = probes;
                }
                return probes;
            }
        });
        $jacocoInit[228] = true;
        requestFocus(); //触屏焦点
        $jacocoInit[229] = true;
    }

    /**
     * 相机权限获取成功：人脸核验页面进入人脸核验流程，否则授予H5的相机请求
     */
    public void handleOnCameraPermissionRequest() {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "handleOnTrtcFaceVerify... ");
        if (Build.VERSION.SDK_INT < 21) {
            $jacocoInit[230] = true;
            return;
        } else if (cameraRequest == null) {
            $jacocoInit[231] = true;
        } else {
            if (cameraRequest.getOrigin() != null) {
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(cameraRequest.getOrigin().toString())) {
                    $jacocoInit[234] = true;
                    enterTrtcFaceVerify();
                    $jacocoInit[239] = true;
                } else {
                    $jacocoInit[235] = true;
                    if (WBH5FaceVerifySDK.getInstance().isYDH5FaceVerify(cameraRequest.getOrigin().toString())) {
                        $jacocoInit[236] = true;
                        enterTrtcFaceVerify();
                        $jacocoInit[239] = true;
                    } else {
                        $jacocoInit[237] = true;
                        if (!WBH5FaceVerifySDK.getInstance().isCustomFaceVerify(cameraRequest.getOrigin().toString(),mWebviewParams.getCustomFaceVerifyUrl())) {
                            cameraRequest.grant(cameraRequest.getResources());
                            $jacocoInit[240] = true;
                        } else {
                            $jacocoInit[238] = true;
                            enterTrtcFaceVerify();
                            $jacocoInit[239] = true;
                        }
                    }
                }
                cameraRequest = null;
                $jacocoInit[241] = true;
                return;
            }
            $jacocoInit[232] = true;
        }
        $jacocoInit[233] = true;
    }

    /**
     * 相机权限获取失败：拒绝H5的相机请求
     */
    public void handleOnCameraPermissionRequestFail() {
        boolean[] $jacocoInit = $jacocoInit();
        if (Build.VERSION.SDK_INT < 21) {
            $jacocoInit[242] = true;
            return;
        } else if (cameraRequest == null) {
            $jacocoInit[243] = true;
        } else {
            $jacocoInit[244] = true;
            cameraRequest.deny();
            cameraRequest = null;
            $jacocoInit[245] = true;
        }
        $jacocoInit[246] = true;
    }

    /**
     * 腾讯旧版人脸核验：录制视频
     */
    public void tencentOldModeFaceVerify() {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "handleOnOldModeFaceVerify...");
        $jacocoInit[247] = true;
        Activity activity = (Activity) getContext();
        if (Build.VERSION.SDK_INT < 21) {
            $jacocoInit[248] = true;
            WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(mUploadMessage, mAcceptType, activity);
            $jacocoInit[249] = true;
        } else {
            WBH5FaceVerifySDK
                    .getInstance()
                    .recordVideoForApi21(this, mUploadCallBackAboveL, activity,
                            mFileChooserParams);
            $jacocoInit[250] = true;
        }
        $jacocoInit[251] = true;
    }

    /**
     * 腾讯旧版人脸核验失败：重置接收状态
     */
    public void tencentOldModeFaceVerifyFail() {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "tencentOldModeFaceVerifyFail...");
        if (Build.VERSION.SDK_INT < 21) {
            $jacocoInit[252] = true;
            return;
        }
        WBH5FaceVerifySDK.getInstance().resetReceive();
        $jacocoInit[253] = true;
    }

    private static transient boolean[] $jacocoData;

}
