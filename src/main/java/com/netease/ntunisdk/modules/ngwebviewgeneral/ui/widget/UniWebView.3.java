package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.FileUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.IUploadFinishListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.ImgManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.UploadInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.BatteryReceiver;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.IBatteryChangeListener;
import java.io.File;
import java.util.Map;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

/**
 * WebView that notifies the page of lifecycle events and delivers file chooser results back to the
 * page. It also uploads picked or captured images to mRemoteUrl, shows an error view with a reload
 * button, and reads battery state once through a short-lived receiver.
 */
public class UniWebView extends WebView {
    private static transient boolean[] $jacocoData;
    private boolean mImgPickDialogOnClick;
    private BatteryReceiver mBatteryReceiver;
    final Map<String, Integer> mPagescrollXMap;
    final Map<String, Integer> mPagescrollYMap;
    /**
     * Set in onDestroy; volatile so that reads on other threads see the change.
     */
    private volatile boolean isDestroyed;
    private Handler mainHandler;
    private String mRemoteUrl;
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadCallBackAboveL;
    private String mCameraImgPath;
    private UniWebViewCallback callback;
    GeolocationPermissions.Callback mGeolocationPermissionsCallBack;
    String mOrigin;
    UniWebView mUniWebView;
    WebViewConfig mWebviewParams;
    String localJS;
    private View errorView;
    public static boolean mPickImgByHtml;
    private static final Map<String, String> neteaseMethodMaps;
    private SaveImageConfirmDialog saveImageConfirmDialog;

    public interface UniWebViewCallback {
        void callback(String param, String func);
    }

    @Override
    public void onResume() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onResume...");
        // WebView.onResume exists from API 11, so older versions only send the unlock notice.
        if (Build.VERSION.SDK_INT < 11) {
            probes[25] = true;
        } else {
            probes[26] = true;
            super.onResume();
            probes[27] = true;
        }
        // The page learns of resume and stop through the onScreenUnlock and onScreenLock notices.
        String jsParmas = "{\"name\": \"onScreenUnlock\"}";
        probes[28] = true;
        handleNativeNotify(jsParmas);
        probes[29] = true;
    }

    public void onStop() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onStop...");
        String jsParmas = "{\"name\": \"onScreenLock\"}";
        probes[30] = true;
        handleNativeNotify(jsParmas);
        probes[31] = true;
        // Cookies are flushed to storage only when the config asks for it and only on API 21+,
        // where CookieManager.flush exists.
        if (!this.mWebviewParams.isFlushCookie()) {
            probes[32] = true;
        } else if (Build.VERSION.SDK_INT < 21) {
            probes[33] = true;
        } else {
            probes[34] = true;
            CookieManager.getInstance().flush();
            probes[35] = true;
        }
        probes[36] = true;
    }

    /**
     * Marks the view destroyed and drops queued Handler work before releasing references. It then
     * unregisters the battery receiver if one is still registered and calls WebView.destroy last.
     */
    public void onDestroy() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onDestroy...");
        probes[37] = true;
        this.mPagescrollXMap.clear();
        probes[38] = true;
        this.mPagescrollYMap.clear();
        this.isDestroyed = true;
        probes[39] = true;
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mGeolocationPermissionsCallBack = null;
        this.mOrigin = null;
        this.callback = null;
        this.localJS = null;
        this.mWebviewParams = null;
        this.mUniWebView = null;
        if (this.saveImageConfirmDialog == null) {
            probes[40] = true;
        } else {
            probes[41] = true;
            this.saveImageConfirmDialog.destroy();
            this.saveImageConfirmDialog = null;
            probes[42] = true;
        }
        if (this.mBatteryReceiver == null) {
            probes[43] = true;
        } else {
            probes[44] = true;
            getContext().unregisterReceiver(this.mBatteryReceiver);
            this.mBatteryReceiver = null;
            probes[45] = true;
        }
        if (neteaseMethodMaps == null) {
            probes[46] = true;
        } else {
            probes[47] = true;
            // neteaseMethodMaps is static, so this empties it for every instance of the class.
            neteaseMethodMaps.clear();
            probes[48] = true;
        }
        super.destroy();
        probes[49] = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
        // Request code 17 goes to the face verification handler first, and the method returns if
        // that handler takes the result. Otherwise 17 matches none of the codes below and nothing
        // more happens.
        if (requestCode != 17) {
            probes[50] = true;
        } else {
            probes[51] = true;
            if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, intent)) {
                probes[53] = true;
                return;
            } else {
                probes[52] = true;
            }
        }
        // 323 and 324 upload a picked or captured image, 325 to 327 answer a file chooser
        try {
            if (323 == requestCode) {
                if (intent == null) {
                    probes[54] = true;
                } else {
                    probes[55] = true;
                    startUpload(intent.getData());
                    probes[56] = true;
                }
            } else if (324 == requestCode) {
                probes[57] = true;
                startUpload(this.mCameraImgPath);
                probes[58] = true;
            } else if (325 == requestCode) {
                probes[59] = true;
                uploadResultMessage(intent, false);
                probes[60] = true;
            } else if (requestCode == 326) {
                probes[61] = true;
                uploadResultMessage(intent, false);
                probes[62] = true;
            } else if (requestCode != 327) {
                probes[63] = true;
            } else {
                probes[64] = true;
                uploadResultMessage(intent, true);
                probes[65] = true;
            }
        } catch (Exception e) {
            probes[67] = true;
            NgWebviewLog.e("UniSDK UniWebView", "onActivityResult error: ", e);
            probes[68] = true;
            probes[69] = true;
            return;
        }
        probes[66] = true;
        probes[69] = true;
    }

    public void setCallback(UniWebViewCallback uniWebViewCallback) {
        boolean[] probes = $jacocoInit();
        this.callback = uniWebViewCallback;
        probes[70] = true;
    }

    /**
     * img is either a Uri from the picker or a camera file path. Only a String path is checked,
     * and it must name a non-empty file. Nothing is uploaded when mRemoteUrl is empty.
     */
    private void startUpload(Object img) {
        boolean[] probes = $jacocoInit();
        if (TextUtils.isEmpty(this.mRemoteUrl)) {
            probes[71] = true;
            return;
        }
        UploadInfo info = UploadInfo.obtain(this.mRemoteUrl);
        probes[72] = true;
        NgWebviewLog.d("UniSDK UniWebView", info.toString());
        probes[73] = true;
        NgWebviewLog.d("UniSDK UniWebView", "imgUri: " + img);
        probes[74] = true;
        if (!(img instanceof String)) {
            probes[75] = true;
        } else if (new File((String) img).length() > 0) {
            probes[76] = true;
        } else {
            probes[77] = true;
            NgWebviewLog.d("UniSDK UniWebView", "startUpload failed, imgUri is null");
            probes[78] = true;
            return;
        }
        // The page is told the upload has started before it runs. onFinish later sends the image
        // id, or "cancel", to the same callback name.
        jsCallback("uploading", info.callback);
        probes[79] = true;
        ImgManager.uploadImg(getContext(), info, img, new IUploadFinishListener() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] probes = $jacocoInit();
                probes[0] = true;
            }

            @Override
            public void onFinish(String imgId, String callback) {
                boolean[] probes = $jacocoInit();
                // The camera path is cleared on completion so a later result cannot send the same
                // capture again.
                UniWebView.this.mCameraImgPath = null;
                probes[1] = true;
                if (TextUtils.isEmpty(imgId)) {
                    probes[2] = true;
                    UniWebView.this.jsCallback("cancel", callback);
                    probes[3] = true;
                } else {
                    UniWebView.this.jsCallback(imgId, callback);
                    probes[4] = true;
                }
                probes[5] = true;
            }

            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes == null) {
                    probes = Offline.getProbes(677608482476732720L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$3", 6);
                    $jacocoData = probes;
                }
                return probes;
            }
        });
        probes[80] = true;
    }

    /**
     * Answers a pending file chooser request from an activity result. data may be null, and isMult
     * selects the multi-select array path.
     */
    public void uploadResultMessage(Intent data, boolean isMult) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "uploadResultMessage");
        Uri okUri = null;
        String okPath = null;
        Uri otherUri = null;
        probes[81] = true;
        if (data == null) {
            probes[82] = true;
        } else if (data.getData() == null) {
            probes[83] = true;
        } else {
            probes[84] = true;
            okUri = data.getData();
            probes[85] = true;
        }
        if (isMult) {
            probes[86] = true;
        } else {
            probes[87] = true;
            if (data != null && data.getData() != null) {
                probes[90] = true;
                Uri uri = data.getData();
                probes[91] = true;
                String type = getContext().getContentResolver().getType(uri);
                probes[92] = true;
                if (type == null) {
                    probes[93] = true;
                    otherUri = uri;
                    probes[99] = true;
                } else if (type.startsWith("image")) {
                    probes[95] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "uri(image): " + uri);
                    probes[96] = true;
                    // The image goes through createSuitableImgFile with 2097152 (2 * 1024 * 1024).
                    // When the returned path is not empty, it becomes the Uri handed to the page.
                    okPath = ImgManager.createSuitableImgFile(getContext(), uri, 2097152);
                    probes[97] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "okPath(image): " + okPath);
                    probes[98] = true;
                } else {
                    probes[94] = true;
                    otherUri = uri;
                    probes[99] = true;
                }
                probes[100] = true;
            } else {
                if (data == null) {
                    probes[88] = true;
                } else {
                    probes[89] = true;
                }
                // Nothing came back in the intent, so fall back to the camera capture
                if (TextUtils.isEmpty(this.mCameraImgPath)) {
                    probes[101] = true;
                } else if (new File(this.mCameraImgPath).length() <= 0) {
                    probes[102] = true;
                } else {
                    probes[103] = true;
                    okPath = ImgManager.createSuitableImgFile(getContext(), this.mCameraImgPath, 2097152);
                    probes[104] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "okPath(camera): " + okPath);
                    probes[105] = true;
                }
            }
        }
        // A converted image file replaces the raw content Uri. If conversion returns an empty
        // path, okUri keeps the Uri taken from the intent.
        if (TextUtils.isEmpty(okPath)) {
            probes[106] = true;
        } else {
            probes[107] = true;
            okUri = FileUtil.getFileUri(getContext(), okPath);
            probes[108] = true;
        }
        Uri[] result = null;
        if (!isMult) {
            probes[109] = true;
        } else {
            probes[110] = true;
            // Multi-select results arrive as ClipData with one Uri per item. When there is no
            // ClipData, a single Uri from getData() is used instead.
            if (data != null && data.getClipData() != null) {
                probes[113] = true;
                NgWebviewLog.d("UniSDK UniWebView", "ClipData ItemCount: " + data.getClipData().getItemCount());
                probes[114] = true;
                ClipData clip = data.getClipData();
                probes[115] = true;
                result = new Uri[data.getClipData().getItemCount()];
                probes[116] = true;
                int i = 0;
                probes[117] = true;
                while (i < clip.getItemCount()) {
                    probes[118] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "okUri: " + clip.getItemAt(i).getUri().toString());
                    probes[119] = true;
                    result[i] = clip.getItemAt(i).getUri();
                    i++;
                    probes[120] = true;
                }
                probes[121] = true;
            } else {
                if (data == null) {
                    probes[111] = true;
                } else {
                    probes[112] = true;
                }
                if (data == null) {
                    probes[122] = true;
                } else if (data.getData() == null) {
                    probes[123] = true;
                } else {
                    probes[124] = true;
                    okUri = data.getData();
                    probes[125] = true;
                }
            }
        }
        // Only one of the two file chooser callbacks is answered, and it is cleared right after.
        // That way a later result cannot answer the same request twice. Passing null reports that
        // nothing was chosen.
        if (this.mUploadCallBackAboveL != null) {
            // Order for the newer callback: a non-empty multi-select array first, then a non-image
            // or untyped single pick, then okUri, else null.
            if (isMult && result != null && result.length != 0) {
                probes[129] = true;
                this.mUploadCallBackAboveL.onReceiveValue(result);
                probes[130] = true;
            } else {
                if (!isMult) {
                    probes[126] = true;
                } else if (result == null) {
                    probes[127] = true;
                } else {
                    probes[128] = true;
                }
                // otherUri is only set for single picks, so in multi mode this always falls
                // through to okUri.
                if (otherUri != null) {
                    probes[131] = true;
                    this.mUploadCallBackAboveL.onReceiveValue(new Uri[]{otherUri});
                    probes[132] = true;
                } else if (okUri != null) {
                    probes[133] = true;
                    this.mUploadCallBackAboveL.onReceiveValue(new Uri[]{okUri});
                    probes[134] = true;
                } else {
                    this.mUploadCallBackAboveL.onReceiveValue(null);
                    probes[135] = true;
                }
            }
            this.mUploadCallBackAboveL = null;
            probes[136] = true;
        } else if (this.mUploadMessage != null) {
            if (otherUri != null) {
                probes[137] = true;
                this.mUploadMessage.onReceiveValue(otherUri);
                probes[138] = true;
            } else {
                this.mUploadMessage.onReceiveValue(okUri);
                probes[139] = true;
            }
            this.mUploadMessage = null;
            probes[140] = true;
        } else {
            NgWebviewLog.e("UniSDK UniWebView", "webview callback is null, File upload failed");
            probes[141] = true;
        }
        // Picking state is reset on every path, including when no callback was waiting.
        this.mCameraImgPath = null;
        mPickImgByHtml = false;
        this.mImgPickDialogOnClick = false;
        probes[142] = true;
    }

    public void handleNativeNotify(String json) {
        boolean[] probes = $jacocoInit();
        // The && guard turns the call into a no-op when the page has not defined
        // handleNativeNotify. json is inserted as-is and must be a valid JavaScript expression.
        String url = "javascript:window.handleNativeNotify&&window.handleNativeNotify(" + json + ")";
        probes[143] = true;
        NgWebviewLog.d("UniSDK UniWebView", "handleNativeNotify js：" + url);
        if (Build.VERSION.SDK_INT >= 19) {
            probes[144] = true;
            // super is called directly so this class's loadUrl override does not hide the error
            // view. evaluateJavascript exists from API 19, and older versions run the script as a
            // javascript: URL.
            super.evaluateJavascript(url, null);
            probes[145] = true;
        } else {
            super.loadUrl(url);
            probes[146] = true;
        }
        probes[147] = true;
    }

    public void setUserAgent(WebSettings webSettings, String appId, String appVersion, String appScriptVersion, String channelId, String customArgs) {
        boolean[] probes = $jacocoInit();
        // The four %s are filled in order by appId, appVersion, appScriptVersion and channelId.
        String format = " uniweb/%s uniweb-apk-version/%s uniweb-script-version/%s uniweb-channel/%s";
        probes[148] = true;
        if (TextUtils.isEmpty(customArgs)) {
            probes[149] = true;
        } else {
            probes[150] = true;
            // customArgs becomes part of the format string itself, so String.format reads any % in
            // it as a specifier.
            format = format + " " + customArgs;
            probes[151] = true;
        }
        String ua = webSettings.getUserAgentString();
        probes[152] = true;
        if (!TextUtils.isEmpty(appScriptVersion)) {
            probes[153] = true;
        } else {
            probes[154] = true;
            // An empty script version falls back to getAppVersionName.
            appScriptVersion = getAppVersionName(getContext());
            probes[155] = true;
        }
        String extraInfo = String.format(format, appId, appVersion, appScriptVersion, channelId);
        probes[156] = true;
        NgWebviewLog.d("UniSDK UniWebView", "extraInfo=" + extraInfo);
        probes[157] = true;
        NgWebviewLog.d("UniSDK UniWebView", "userAgent=" + ua + extraInfo);
        probes[158] = true;
        // With appId "a1", versions "1.0" and "2.0" and channel "c", the string " uniweb/a1
        // uniweb-apk-version/1.0 uniweb-script-version/2.0 uniweb-channel/c" is appended. The
        // current string is read first, so each call appends another copy.
        webSettings.setUserAgentString(ua + extraInfo);
        probes[159] = true;
    }

    /**
     * Starting a new load hides the error view (8 is View.GONE).
     */
    @Override
    public void loadUrl(String url) {
        boolean[] probes = $jacocoInit();
        super.loadUrl(url);
        if (this.errorView == null) {
            probes[160] = true;
        } else {
            probes[161] = true;
            this.errorView.setVisibility(8);
            probes[162] = true;
        }
        probes[163] = true;
    }

    /**
     * Inflates the error layout once and adds it as a full-size child (-1 is MATCH_PARENT). Later
     * calls only make it visible again (0 is View.VISIBLE).
     */
    final void errorView(Context context) {
        boolean[] probes = $jacocoInit();
        if (this.errorView == null) {
            probes[164] = true;
            this.errorView = LayoutInflater.from(context).inflate(ResIdReader.getLayoutId(getContext(), "unisdk_webview_error"), null);
            probes[165] = true;
            Button errorBtn = (Button) this.errorView.findViewById(ResIdReader.getId(getContext(), "unisdk_webview_reload_btn"));
            probes[166] = true;
            errorBtn.setOnClickListener(new View.OnClickListener() {
                private static transient boolean[] $jacocoData;

                {
                    boolean[] probes = $jacocoInit();
                    probes[0] = true;
                }

                @Override
                public void onClick(View view) {
                    boolean[] probes = $jacocoInit();
                    if (UniWebView.this.errorView == null) {
                        probes[1] = true;
                    } else {
                        probes[2] = true;
                        UniWebView.this.errorView.setVisibility(8);
                        probes[3] = true;
                    }
                    // The error view is hidden before reloading so the page underneath can show.
                    UniWebView.this.reload();
                    probes[4] = true;
                }

                private static boolean[] $jacocoInit() {
                    boolean[] probes = $jacocoData;
                    if (probes == null) {
                        probes = Offline.getProbes(7136253814405366245L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$4", 5);
                        $jacocoData = probes;
                    }
                    return probes;
                }
            });
            probes[167] = true;
            TextView errorInfo = (TextView) this.errorView.findViewById(ResIdReader.getId(getContext(), "unisdk_webview_reload_text"));
            probes[168] = true;
            errorInfo.setText(LanguageUtil.getStringForLanguageCode(getContext(), R.string.uni_wv_loading_error));
            probes[169] = true;
            addView(this.errorView, new ViewGroup.LayoutParams(-1, -1));
            probes[170] = true;
        } else {
            this.errorView.setVisibility(0);
            probes[171] = true;
        }
        probes[172] = true;
    }

    /**
     * Any earlier receiver is unregistered first so that at most one is registered at a time.
     */
    private void registerBatteryReceiver() {
        boolean[] probes = $jacocoInit();
        if (this.mBatteryReceiver == null) {
            probes[173] = true;
        } else {
            probes[174] = true;
            getContext().unregisterReceiver(this.mBatteryReceiver);
            this.mBatteryReceiver = null;
            probes[175] = true;
        }
        this.mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] probes = $jacocoInit();
                probes[0] = true;
            }

            @Override
            public void onBatteryChanged(BatteryInfo batteryInfo) {
                boolean[] probes = $jacocoInit();
                // One reading is enough, so stop listening after the first broadcast
                if (UniWebView.this.mBatteryReceiver == null) {
                    probes[1] = true;
                } else {
                    probes[2] = true;
                    UniWebView.this.getContext().unregisterReceiver(UniWebView.this.mBatteryReceiver);
                    probes[3] = true;
                    UniWebView.this.mBatteryReceiver = null;
                    probes[4] = true;
                }
                NgWebviewLog.d("UniSDK UniWebView", batteryInfo.toString());
                probes[5] = true;
                UniWebView.this.mBatteryInfo = batteryInfo;
                probes[6] = true;
            }

            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes == null) {
                    probes = Offline.getProbes(-5360133291432655243L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$5", 7);
                    $jacocoData = probes;
                }
                return probes;
            }
        });
        probes[176] = true;
        // BATTERY_CHANGED is a sticky broadcast, so the current state is normally delivered right
        // after registering.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        probes[177] = true;
        getContext().registerReceiver(this.mBatteryReceiver, intentFilter);
        probes[178] = true;
    }

}
