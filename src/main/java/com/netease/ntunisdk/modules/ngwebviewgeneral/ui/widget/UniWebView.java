package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.ResourceConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.FileUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SaveImageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.IUploadFinishListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.ImgManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload.UploadInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.BatteryReceiver;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.IBatteryChangeListener;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jacoco.agent.rt.internal_1f1cc91.Offline;
import org.json.JSONException;
import org.json.JSONObject;

// WebView subclass that bridges web pages and the native UniSDK layer.
// Both constructors prepare the web view's state, run the web view setup, start the battery
// receiver and register a "permission" module callback that routes permission results.
/**
 * 通用 WebView 封装类
 */
public class UniWebView extends WebView {
    /**
     * Volatile because the custom-script download thread reads it off the main thread; onDestroy
     * sets it to true so handleOnIORunnable and handleOnLoadJSRunnable drop their work instead of
     * touching a destroyed view.
     */
    private volatile boolean isDestroyed;
    /**
     * Self reference assigned in both constructors and set to null in onDestroy.
     */
    UniWebView mUniWebView;
    /**
     * Upload endpoint captured by gmbridgeInterceptUrl when a page asks for csa/upload/image;
     * startUpload returns without uploading while it is empty, so album and camera results of that
     * flow depend on it being set first.
     */
    private String mRemoteUrl;
    /**
     * Key under which interceptUrl stores the scroll offsets of the page being left; navigating to
     * the same URL stores nothing.
     */
    String mCurPageUrl;

    /**
     * Prefixes of the schemes interceptUrl reacts to. interceptUrl compares against equal string
     * literals rather than these constants, so editing a value here does not change the matching.
     */
    public static final String HTTP_PREFIX = "http";
    public static final String URLPROXY_PREFIX = "nativerequest/";
    public static final String ALIPAY_PREFIX = "alipays://platformapi/startApp?";
    public static final String IDV_PREFIX = "idvurl://";
    public static final String UNIWEB_PREFIX = "uniweb://";
    public static final String UNI_JSBRIDGE_PREFIX = "unisdk-jsbridge://";

    /**
     * Asset name of the bridge script that initWebView reads into localJS.
     */
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";

    public static final String CB_ACTION = "func";
    public static final String CB_NATIVE2H5 = "callback";
    public static final String CB_PARAMS = "params";
    public static final String ACTION_GETNETWORKTYPE = "getNetworkType";

    private static final String TAG = "UniSDK UniWebView";
    /**
     * Static, so one map serves every instance: gmbridgeInterceptUrl records method name to
     * JavaScript callback name for callNeteaseMethod requests, getJScallback looks a callback up
     * by method, and onDestroy of any instance clears it. A repeated method name overwrites the
     * earlier callback.
     */
    private static final Map<String,String> neteaseMethodMaps = new HashMap<>();

    private UniWebViewCallback callback;
    /**
     * Receiver of page payloads this class does not answer itself; runCallback passes it the JSON
     * text and the JavaScript method to call back, and only logs an error when none is set.
     */
    public interface UniWebViewCallback{

        void callback(String jsCallback,String method);

    }
    List<ResourceConfig> curConfigs ;
    /**
     * JS 桥接工具
     */
    String localJS;

    /**
     * webview配置参数
     */
    WebViewConfig mWebviewParams;
    /**
     * Path of the file the camera writes to, set by capture before the camera starts.
     * onActivityResult uploads it for request code 324, uploadResultMessage falls back to it when
     * the returned intent has no data, and both paths reset it to null afterwards.
     */
    private String mCameraImgPath;
    /**
     * Scroll offsets per page URL, filled by interceptUrl when leaving a page whose horizontal or
     * vertical offset is above zero, and cleared in onDestroy.
     */
    final Map<String, Integer> mPagescrollXMap;
    final Map<String, Integer> mPagescrollYMap;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 323
     * and 324 feed startUpload for the gmbridge upload, while 325, 326 and 327 answer the page's
     * own file chooser through uploadResultMessage.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 325;
    public static final int REQUEST_CODE_FILE_CHOOSER_HTML = 326;
    public static final int REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML = 327;

    /**
     * Held from onGeolocationPermissionsShowPrompt until the permission module answers; the module
     * callback invokes it with mOrigin when both location permissions come back granted.
     */
    GeolocationPermissions.Callback mGeolocationPermissionsCallBack;
    /**
     * 文件选择相关参数
     */
    WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * 用于相机权限
     */
    PermissionRequest cameraRequest;
    /**
     * Pending chooser callbacks of the page. uploadResultMessage answers whichever is set,
     * preferring mUploadCallBackAboveL, and then sets it to null so a callback is answered once.
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * Origin from the last geolocation prompt, passed back together with the grant.
     */
    String mOrigin;

    /**
     * Public and static, so this flag and the next field are shared by every instance in the
     * process and can be changed from outside the class.
     */
    //文件选择器结果是否交给 html 处理
    public static boolean mPickImgByHtml = false;
    /**
     * Callback name from the last getUserTicket URL with a non-empty callback parameter; it is
     * kept here and not sent with the request.
     */
    public static String getUserTicketCallbackFunc;

    /**
     * Callback of an independent web view, taken from NgWebView in the constructors.
     */
    WebViewCallback mWebViewCallbackOfIndependent;
    /**
     * Host callback of the UniSDK setup, assigned through setWebViewCallbackOfUniSDK; the branches
     * that use it check for null and skip when it is unset.
     */
    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;


    private SaveImageConfirmDialog saveImageConfirmDialog;
    /**
     * Set when an item of the image pick dialog is tapped; the dialog's dismiss listener uses it
     * to tell a tap from a plain dismissal, and uploadResultMessage resets it.
     */
    private boolean mImgPickDialogOnClick = false;
    /**
     * Extra of the long-pressed image hit test: an http(s) URL is downloaded, any other non-empty
     * text is decoded with BitmapUtil.base64ToBitmap.
     */
    private String webImagePath;
    /**
     * First battery reading delivered to the receiver; gmbridgeInterceptUrl copies its level and
     * status into the device info for csa/info and leaves the defaults while it is null.
     */
    private BatteryInfo mBatteryInfo;
    private BatteryReceiver mBatteryReceiver;

    /**
     * Error layout created lazily by errorView and hidden again by loadUrl and by its reload
     * button.
     */
    private View errorView;
    /**
     * First accept type of the last file chooser request, or the empty string when the page gave
     * none; it chooses between face verification, the image dialog and the plain chooser, and is
     * handed to the face verification SDK below API 21.
     */
    String mAcceptType;

    boolean isFirstPageFinish = true;

    private boolean isHasAlipaySdk; // 标记是否有支付宝Sdk支持

    /**
     * Main-thread handler that handleOnIORunnable posts the downloaded script to; onDestroy
     * removes its pending posts.
     */
    private Handler mainHandler;
    private static transient boolean[] $jacocoData;

    /**
     * Builds the view with a default WebViewConfig. mWebviewParams has to be assigned before
     * initWebView, which reads version, channel, user-agent and camera settings from it, and the
     * battery receiver is registered from the start so csa/info can report a reading.
     */
    public UniWebView(Context context) {
        super(context);

        this.mPagescrollXMap = new HashMap<>();
        this.mPagescrollYMap = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.isDestroyed = false;
        this.mUniWebView = this;
        this.mWebviewParams = new WebViewConfig();
        this.initWebView();

        this.registerBatteryReceiver();

        // Created eagerly; the long-press listener creates a new one if it has been cleared.
        this.saveImageConfirmDialog = new SaveImageConfirmDialog(context);

        LanguageUtil.init(context, this.mWebviewParams);

        // An independent web view reports to the callback held by NgWebView; other setups get
        // their callback later through setWebViewCallbackOfUniSDK.
        if (this.mWebviewParams.isIndependentWebview()) {
            this.mWebViewCallbackOfIndependent = NgWebView.getInst().getWebViewCallback();
        }

        // Answers to the permission requests sent by this class arrive here. permissionName
        // chooses the branch, result holds one code per requested permission separated by commas
        // with 0 meaning granted, and extra names the request that started it.
        ModulesManager.getInst().addModuleCallback("uniWebView", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String data) {
                NgWebviewLog.d("UniSDK UniWebView", "Source: " + source);
                NgWebviewLog.d("UniSDK UniWebView", "Target: " + target);
                NgWebviewLog.d("UniSDK UniWebView", "permission extendFuncCallback: " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    String result = json.optString("result");
                    String extra = json.optString("extra");
                    String permissionName = json.optString("permissionName");
                    // For example result 0,0 splits into two codes and grants location, while
                    // 0,-1, or a single 0 for the two location permissions, counts as refused.
                    String[] resultArray = result.split(",");
                    // Both location names have to appear because
                    // onGeolocationPermissionsShowPrompt asks for them together in one
                    // comma-joined permissionName.
                    if (permissionName.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && permissionName.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (resultArray.length == 2 && "0".equals(resultArray[0]) && "0".equals(resultArray[1])) {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission success...");
                            // Allows the pending origin without asking the WebView to remember the
                            // choice.
                            UniWebView.this.mGeolocationPermissionsCallBack.invoke(UniWebView.this.mOrigin, true, false);
                        } else {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission fail...");
                        }
                    } else if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Storage results are acted on only for the long-press save; other extras
                        // on this permission are ignored.
                        if ("longClick".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission success...");
                                // Runs off the main thread because getRemoteBitmap downloads the
                                // image and save2Album writes a file.
                                Thread save2Album = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap b;
                                            // An empty path stops with a log, an http or https
                                            // path is downloaded, and any other text is decoded as
                                            // base64 image data.
                                            if (TextUtils.isEmpty(UniWebView.this.webImagePath) || UriUtil.isHttpOrHttps(UniWebView.this.webImagePath)) {
                                                if (TextUtils.isEmpty(UniWebView.this.webImagePath)) {
                                                    NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                    return;
                                                }
                                                b = BitmapUtil.getRemoteBitmap(UniWebView.this.webImagePath);
                                            } else {
                                                b = BitmapUtil.base64ToBitmap(UniWebView.this.webImagePath);
                                            }
                                            if (b != null) {
                                                UniWebView.this.save2Album(b);
                                            } else {
                                                NgWebviewLog.e("UniSDK UniWebView", "longClick bitmap is null");
                                            }
                                        } catch (Exception e) {
                                            NgWebviewLog.e("UniSDK UniWebView", "longClick save2Album Exception: " + e.getMessage());
                                        }
                                    }
                                });
                                save2Album.start();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission fail...");
                                // A storage denial for a long-click save reports false through
                                // showIsSaveImageSuccessTip.
                                UniWebView.this.showIsSaveImageSuccessTip(false);
                            }
                        }
                    } else if (permissionName.contains(Manifest.permission.CAMERA)) {
                        // The camera extra says who asked: webTrtcFaceVerifyCamera comes from
                        // onPermissionRequest, webOldModeFaceVerifyCamera from a video file
                        // chooser on a face verification page, and the remaining case from the
                        // camera item of the image pick dialog.
                        if ("webTrtcFaceVerifyCamera".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission success...");
                                handleOnCameraPermissionRequest();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission fail...");
                                handleOnCameraPermissionRequestFail();
                            }
                        } else if ("webOldModeFaceVerifyCamera".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission success...");
                                tencentOldModeFaceVerify();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission fail...");
                                tencentOldModeFaceVerifyFail();
                            }
                        } else {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request camera Permission success...");
                                capture();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request camera Permission fail...");
                                // When the page's own chooser is waiting, it is answered with no
                                // file so the page is not left with an open request.
                                if (mPickImgByHtml) {
                                    uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK UniWebView", "request permission JSONException:" + e.getMessage());
                }
                // runs once every permission result has been handled, also after a parse error
                UniWebView.this.setUniWebViewImmersiveLayout();
            }
        });
    }

    /**
     * Same setup as the one-argument constructor but with the caller's configuration, which must
     * not be null because initWebView reads it at once. Here LanguageUtil.init runs after the
     * callback lookup; both come after initWebView.
     */
    public UniWebView(Context context, WebViewConfig wvParams) {
        super(context);
        this.mPagescrollXMap = new HashMap<>();
        this.mPagescrollYMap = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.isDestroyed = false;
        this.mUniWebView = this;
        this.mWebviewParams = wvParams;
        this.initWebView();

        this.registerBatteryReceiver();

        this.saveImageConfirmDialog = new SaveImageConfirmDialog(context);

        if (this.mWebviewParams.isIndependentWebview()) {
            this.mWebViewCallbackOfIndependent = NgWebView.getInst().getWebViewCallback();
        }

        LanguageUtil.init(context, this.mWebviewParams);

        // Same routing as the module callback of the other constructor, keyed on permissionName,
        // result and extra.
        ModulesManager.getInst().addModuleCallback("uniWebView", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String data) {
                NgWebviewLog.d("UniSDK UniWebView", "Source: " + source);
                NgWebviewLog.d("UniSDK UniWebView", "Target: " + target);
                NgWebviewLog.d("UniSDK UniWebView", "permission extendFuncCallback: " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    String result = json.optString("result");
                    String extra = json.optString("extra");
                    String permissionName = json.optString("permissionName");
                    String[] resultArray = result.split(",");
                    if (permissionName.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && permissionName.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (resultArray.length == 2 && "0".equals(resultArray[0]) && "0".equals(resultArray[1])) {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission success...");
                            UniWebView.this.mGeolocationPermissionsCallBack.invoke(UniWebView.this.mOrigin, true, false);
                        } else {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission fail...");
                        }
                    } else if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if ("longClick".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission success...");
                                Thread save2Album = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap b;
                                            if (TextUtils.isEmpty(UniWebView.this.webImagePath) || UriUtil.isHttpOrHttps(UniWebView.this.webImagePath)) {
                                                if (TextUtils.isEmpty(UniWebView.this.webImagePath)) {
                                                    NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                    return;
                                                }
                                                b = BitmapUtil.getRemoteBitmap(UniWebView.this.webImagePath);
                                            } else {
                                                b = BitmapUtil.base64ToBitmap(UniWebView.this.webImagePath);
                                            }
                                            if (b != null) {
                                                UniWebView.this.save2Album(b);
                                            } else {
                                                NgWebviewLog.e("UniSDK UniWebView", "longClick bitmap is null");
                                            }
                                        } catch (Exception e) {
                                            NgWebviewLog.e("UniSDK UniWebView", "longClick save2Album Exception: " + e.getMessage());
                                        }
                                    }
                                });
                                save2Album.start();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission fail...");
                                UniWebView.this.showIsSaveImageSuccessTip(false);
                            }
                        }
                    } else if (permissionName.contains(Manifest.permission.CAMERA)) {
                        if ("webTrtcFaceVerifyCamera".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission success...");
                                handleOnCameraPermissionRequest();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission fail...");
                                handleOnCameraPermissionRequestFail();
                            }
                        } else if ("webOldModeFaceVerifyCamera".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission success...");
                                tencentOldModeFaceVerify();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request webFaceVerifyCamera Permission fail...");
                                tencentOldModeFaceVerifyFail();
                            }
                        } else {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request camera Permission success...");
                                capture();
                            } else {
                                NgWebviewLog.d("UniSDK UniWebView", "request camera Permission fail...");
                                if (mPickImgByHtml) {
                                    uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK UniWebView", "request permission JSONException:" + e.getMessage());
                }
                // runs once every permission result has been handled, also after a parse error
                UniWebView.this.setUniWebViewImmersiveLayout();
            }
        });
    }

    /**
     * Resumes the WebView on API 11 and above, then tells the page by calling
     * window.handleNativeNotify with the onScreenUnlock name.
     */
    @Override
    public void onResume() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onResume...");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            probes[25] = true;
        } else {
            probes[26] = true;
            super.onResume();
            probes[27] = true;
        }
        String jsParams = "{\"name\": \"onScreenUnlock\"}";
        probes[28] = true;
        handleNativeNotify(jsParams);
        probes[29] = true;
    }

    /**
     * Sends onScreenLock to the page, then, when the configuration asks for it and the device runs
     * API 21 or newer, writes the cookie store to disk with CookieManager.flush.
     */
    public void onStop() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onStop...");
        String jsParams = "{\"name\": \"onScreenLock\"}";
        probes[30] = true;
        handleNativeNotify(jsParams);
        probes[31] = true;
        if (!this.mWebviewParams.isFlushCookie()) {
            probes[32] = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            probes[33] = true;
        } else {
            probes[34] = true;
            CookieManager.getInstance().flush();
            probes[35] = true;
        }
        probes[36] = true;
    }

    /**
     * Releases the view in an order that matters: isDestroyed is set before pending handler posts
     * are removed so a download still running sees the flag, the battery receiver is unregistered
     * only if the first reading has not done so already, and super.destroy comes last.
     * mWebviewParams becomes null, so interceptUrl, jsCallback and other methods that read it must
     * not run afterwards.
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
            neteaseMethodMaps.clear();
            probes[48] = true;
        }
        super.destroy();
        probes[49] = true;
    }

    /**
     * Dispatches a finished activity by request code. The face verification SDK sees its own video
     * request first and ends the dispatch when it consumes the result; otherwise the code falls
     * through to the image and chooser cases.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
        if (requestCode != WBH5FaceVerifySDK.VIDEO_REQUEST) {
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
            // Cancellation is read from the data rather than from resultCode: a cancelled album
            // pick arrives with a null intent and is skipped, and a shot that wrote nothing leaves
            // a file of length 0 that startUpload rejects.
            if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
                if (intent == null) {
                    probes[54] = true;
                } else {
                    probes[55] = true;
                    startUpload(intent.getData());
                    probes[56] = true;
                }
            } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
                probes[57] = true;
                startUpload(this.mCameraImgPath);
                probes[58] = true;
            } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
                probes[59] = true;
                uploadResultMessage(intent, false);
                probes[60] = true;
            } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_HTML) {
                probes[61] = true;
                uploadResultMessage(intent, false);
                probes[62] = true;
            } else if (requestCode != REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML) {
                probes[63] = true;
            } else {
                probes[64] = true;
                uploadResultMessage(intent, true);
                probes[65] = true;
            }
        } catch (Exception e) {
            // Exceptions from the upload and chooser handling are logged here instead of reaching
            // the host Activity.
            probes[67] = true;
            NgWebviewLog.e("UniSDK UniWebView", "onActivityResult error: ", e);
            probes[68] = true;
            probes[69] = true;
            return;
        }
        probes[66] = true;
        probes[69] = true;
    }

    /**
     * Sets the receiver used by runCallback; setUniWebViewCallback does the same.
     */
    public void setCallback(UniWebViewCallback uniWebViewCallback) {
        boolean[] probes = $jacocoInit();
        this.callback = uniWebViewCallback;
        probes[70] = true;
    }

    /**
     * Uploads a picked image to mRemoteUrl. img is a Uri from the album or a String path from the
     * camera; a path is accepted only when its file has content, while a Uri is passed on without
     * that check.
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
        // Example: a camera path whose file has length 0, or does not exist, stops here with a log
        // and nothing is sent to the page.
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
        // The page's callback first receives uploading, then, from onFinish, either the image id
        // returned by ImgManager or cancel when the id is empty.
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
                // The camera path is cleared once the upload finishes, whatever its outcome.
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
     * Answers the page's file chooser. A single pick of image content is copied into a file by
     * ImgManager.createSuitableImgFile and sent as that file's Uri, other content goes back as the
     * original Uri, and an intent without data falls back to the camera file. Multiple picks send
     * the ClipData Uris. Afterwards the chooser state and camera path are reset.
     */
    public void uploadResultMessage(Intent data, boolean isMult) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "uploadResultMessage");
        Uri okUri = null;
        String okPath = null;
        Uri otherUri = null;
        probes[81] = true;
        // okUri starts as the returned data Uri and may be replaced below by a generated file Uri
        // or, in multiple mode without ClipData, set again from the same data.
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
                // A null MIME type is treated like non-image content and sent back unchanged.
                if (type == null) {
                    probes[93] = true;
                    otherUri = uri;
                    probes[99] = true;
                } else if (type.startsWith("image")) {
                    probes[95] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "uri(image): " + uri);
                    probes[96] = true;
                    // Image content is turned into a local file by ImgManager; if that yields an
                    // empty path, okUri keeps the original data Uri.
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
        // Example: a gallery image yields okPath, which FileUtil.getFileUri turns into the Uri
        // sent to the page; a PDF sets otherUri instead and okPath stays empty.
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
            // For three selected files ClipData holds three items and result becomes a
            // three-element Uri array in that order; a selection without ClipData uses the plain
            // data Uri instead.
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
        // Delivery order for the newer callback: the multiple-selection array when it has entries,
        // then otherUri, then okUri, and null when nothing was picked, which the WebView reads as
        // a cancelled chooser.
        if (this.mUploadCallBackAboveL != null) {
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
        // Reset after every answer so a later chooser or dialog starts clean; mPickImgByHtml is
        // static, so this resets it for all instances.
        this.mCameraImgPath = null;
        mPickImgByHtml = false;
        this.mImgPickDialogOnClick = false;
        probes[142] = true;
    }

    /**
     * Calls window.handleNativeNotify only when the page defines it, so pages without the hook are
     * unaffected. For onStop the script is
     * javascript:window.handleNativeNotify&&window.handleNativeNotify({"name": "onScreenLock"});
     * evaluateJavascript is used from API 19 and loadUrl of the javascript: URL before that.
     */
    public void handleNativeNotify(String json) {
        boolean[] probes = $jacocoInit();
        String url = "javascript:window.handleNativeNotify&&window.handleNativeNotify(" + json + ")";
        probes[143] = true;
        NgWebviewLog.d("UniSDK UniWebView", "handleNativeNotify js：" + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            probes[144] = true;
            super.evaluateJavascript(url, null);
            probes[145] = true;
        } else {
            super.loadUrl(url);
            probes[146] = true;
        }
        probes[147] = true;
    }

    /**
     * Appends a uniweb segment to the current user agent. With appId g1, appVersion 1.2, an empty
     * script version, channel c1 and no custom arguments the suffix reads uniweb/g1
     * uniweb-apk-version/1.2 uniweb-script-version/ followed by the installed version name, then
     * uniweb-channel/c1. Each call appends again, so calling it twice repeats the segment.
     */
    public void setUserAgent(WebSettings webSettings, String appId, String appVersion, String appScriptVersion, String channelId, String customArgs) {
        boolean[] probes = $jacocoInit();
        String format = " uniweb/%s uniweb-apk-version/%s uniweb-script-version/%s uniweb-channel/%s";
        probes[148] = true;
        // Custom arguments go after the four fields; for example a value 5% is written into the
        // format as 5%% and comes out as 5% in the agent string.
        if (TextUtils.isEmpty(customArgs)) {
            probes[149] = true;
        } else {
            probes[150] = true;
            // customArgs becomes part of the format string itself, so its % signs are doubled to
            // stay literal.
            format = format + " " + customArgs.replace("%", "%%");
            probes[151] = true;
        }
        String ua = webSettings.getUserAgentString();
        probes[152] = true;
        // An empty script version falls back to the installed version name; initWebView already
        // substitutes the app version, so this fallback matters when both are empty.
        if (!TextUtils.isEmpty(appScriptVersion)) {
            probes[153] = true;
        } else {
            probes[154] = true;
            appScriptVersion = getAppVersionName(getContext());
            probes[155] = true;
        }
        String extraInfo = String.format(format, appId, appVersion, appScriptVersion, channelId);
        probes[156] = true;
        NgWebviewLog.d("UniSDK UniWebView", "extraInfo=" + extraInfo);
        probes[157] = true;
        NgWebviewLog.d("UniSDK UniWebView", "userAgent=" + ua + extraInfo);
        probes[158] = true;
        webSettings.setUserAgentString(ua + extraInfo);
        probes[159] = true;
    }

    /**
     * Starting a new load hides the error view.
     */
    @Override
    public void loadUrl(String url) {
        boolean[] probes = $jacocoInit();
        // Runs for every loadUrl on this view, including javascript: URLs loaded below API 19 by
        // jsCallback and fallback pages from interceptUrl, so those also hide the error view.
        super.loadUrl(url);
        if (this.errorView == null) {
            probes[160] = true;
        } else {
            probes[161] = true;
            this.errorView.setVisibility(View.GONE);
            probes[162] = true;
        }
        probes[163] = true;
    }

    /**
     * Inflates the error layout once and adds it as a full-size child. Later calls only make it
     * visible again.
     */
    final void errorView(Context context) {
        boolean[] probes = $jacocoInit();
        if (this.errorView == null) {
            probes[164] = true;
            // Layout and view ids are looked up by name through ResIdReader at run time, so the
            // layout must contain the reload button and text ids used below.
            this.errorView = LayoutInflater.from(context).inflate(ResIdReader.getLayoutId(getContext(), "unisdk_webview_error"), null);
            probes[165] = true;
            Button errorBtn = this.errorView.findViewById(ResIdReader.getId(getContext(), "unisdk_webview_reload_btn"));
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
                    // Hides the error view before reloading so the page underneath shows again.
                    if (UniWebView.this.errorView == null) {
                        probes[1] = true;
                    } else {
                        probes[2] = true;
                        UniWebView.this.errorView.setVisibility(View.GONE);
                        probes[3] = true;
                    }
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
            TextView errorInfo = this.errorView.findViewById(ResIdReader.getId(getContext(), "unisdk_webview_reload_text"));
            probes[168] = true;
            errorInfo.setText(LanguageUtil.getStringForLanguageCode(getContext(), R.string.uni_wv_loading_error));
            probes[169] = true;
            // Added as a full-size child of the web view so it covers the page until hidden.
            addView(this.errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            probes[170] = true;
        } else {
            this.errorView.setVisibility(View.VISIBLE);
            probes[171] = true;
        }
        probes[172] = true;
    }

    /**
     * Replaces a receiver already registered, so the view holds at most one registration, then
     * listens for BATTERY_CHANGED. As that broadcast is sticky, the receiver normally gets the
     * current state soon after registering.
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
        // The listener stores the first BatteryInfo and unregisters itself, leaving
        // mBatteryReceiver null for onDestroy to skip.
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
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        probes[177] = true;
        getContext().registerReceiver(this.mBatteryReceiver, intentFilter);
        probes[178] = true;
    }

    /**
     * Configures settings and clients. It reads mWebviewParams, so both constructors assign the
     * configuration before calling it, and the user agent is built in two steps: the kyc suffix
     * first, then the uniweb segment from setUserAgent.
     */
    private void initWebView() {
        boolean[] $jacocoInit = $jacocoInit();
        // A missing or unreadable bridge script leaves localJS null; setup continues and only logs
        // the failure.
        localJS = getJS(getContext(), "NTWKJSBridge.js");
        $jacocoInit[179] = true;
        if (!TextUtils.isEmpty(localJS)) {
            $jacocoInit[180] = true;
        } else {
            $jacocoInit[181] = true;
            NgWebviewLog.e("UniSDK UniWebView", "getJS is fail");
            $jacocoInit[182] = true;
        }
        setBackgroundColor(Color.WHITE);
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
        // Example: a default agent A becomes A;kyc/h5face;kyc/2.0 here, and setUserAgent appends
        // the uniweb segment after that.
        ws.setUserAgentString(ws.getUserAgentString() + ";kyc/h5face;kyc/2.0");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            $jacocoInit[189] = true;
        } else {
            $jacocoInit[190] = true;
            ws.setMediaPlaybackRequiresUserGesture(false);
            $jacocoInit[191] = true;
        }

        ws.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            $jacocoInit[192] = true;
        } else {
            $jacocoInit[193] = true;
            // 安卓5.0及以上版本开启混合模式才可以加载http与https混合的网页图片（兼容模式只放行图片等被动内容，不放行脚本）
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            $jacocoInit[194] = true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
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
        // Text zoom is fixed at 100 percent so the system font scale does not resize page text.
        ws.setTextZoom(100);
        $jacocoInit[204] = true;
        // Pages can't read local files through file URLs or reach other origins from them.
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

        // The three interfaces are removed only on API 11 to 16, the range this branch handles;
        // from API 17 the branch does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            $jacocoInit[212] = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            $jacocoInit[218] = true;
        } else {
            $jacocoInit[219] = true;
            // Remote WebView debugging is switched on only when the application is marked
            // debuggable.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                $jacocoInit[220] = true;
            } else {
                $jacocoInit[221] = true;
                setWebContentsDebuggingEnabled(true);
                $jacocoInit[222] = true;
            }
        }
        try {
            // Probes for the payment SDK class by name; isHasAlipaySdk then gates the PayTask use
            // in interceptUrl, so apps built without that SDK skip the payment interceptor.
            Class.forName("com.alipay.sdk.app.PayTask");//检查有无支付宝SDK
            isHasAlipaySdk = true;
            $jacocoInit[223] = true;
        } catch (Exception e) {
            isHasAlipaySdk = false;
            $jacocoInit[224] = true;
        }

        //设置Web视图
        setWebViewClient(new UniWebViewClient(this));
        $jacocoInit[225] = true;
        setWebChromeClient(new WebChromeClient() {
            // The file chooser, camera and location paths read what this client keeps here.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true below obliges this class to answer filePathCallback later,
                // through uploadResultMessage, the face verification SDK, or a null answer when
                // the dialog is dismissed or permission refused. mPickImgByHtml marks that the
                // next picture or file result belongs to the page.
                mUploadCallBackAboveL = filePathCallback;
                mFileChooserParams = fileChooserParams;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                // An empty acceptTypes array becomes the empty string, which matches neither the
                // video nor the image test and opens the plain chooser.
                mAcceptType = acceptTypes.length == 0 ? "" : acceptTypes[0];
                mPickImgByHtml = true;
                mImgPickDialogOnClick = false;
                // MODE_OPEN_MULTIPLE decides between dialog style 1 and 0 and sets the multiple
                // flag of the plain chooser.
                boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                NgWebviewLog.d(TAG, "onShowFileChooser acceptType: " + mAcceptType + ", multiple: " + multiple);
                String pageUrl = String.valueOf(getUrl());
                // Three outcomes: a video request on a recognised face verification page asks for
                // the camera first; an image request with the camera option on and not deleted
                // opens the pick dialog; anything else opens the system chooser.
                if (mAcceptType.startsWith("video") && (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(pageUrl)
                        || WBH5FaceVerifySDK.getInstance().isYDH5FaceVerify(pageUrl)
                        || WBH5FaceVerifySDK.getInstance().isCustomFaceVerify(pageUrl, mWebviewParams.getCustomFaceVerifyUrl()))) {
                    // a face verification page of the older kind asks for a recorded video
                    requestPermission(Manifest.permission.CAMERA, LanguageUtil.PERMISSION_CAMERA, "webOldModeFaceVerifyCamera");
                } else if (mAcceptType.startsWith("image") && !mWebviewParams.isDeleteCamera() && mWebviewParams.isShowCamera()) {
                    showImgPickDialog(multiple ? 1 : 0, acceptTypes, mAcceptType);
                } else {
                    showFileMultipleChooser(acceptTypes, multiple);
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                NgWebviewLog.d(TAG, "onGeolocationPermissionsShowPrompt: " + origin);
                // Origin and callback are kept until the permission module answers in the
                // constructor's module callback.
                mOrigin = origin;
                mGeolocationPermissionsCallBack = callback;
                requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION + "," + Manifest.permission.ACCESS_FINE_LOCATION, LanguageUtil.PERMISSION_LOCATION, "webLocation");
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                NgWebviewLog.d(TAG, "onPermissionRequest: " + request.getOrigin());
                // Only a video-capture resource is intercepted; the request is stored in
                // cameraRequest and settled later by handleOnCameraPermissionRequest or
                // handleOnCameraPermissionRequestFail. Requests without video capture go to the
                // default handling.
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                        cameraRequest = request;
                        requestPermission(Manifest.permission.CAMERA, LanguageUtil.PERMISSION_CAMERA, "webTrtcFaceVerifyCamera");
                        return;
                    }
                }
                super.onPermissionRequest(request);
            }

            // Asks the permission module, as the other permission requests of this class do; the
            // answer comes to the "permission" module callback of the constructor.
            private void requestPermission(String permissionName, int textKind, String extra) {
                // getPermissionText fills the static LanguageUtil fields read below, so it has to
                // run before the JSON is built.
                LanguageUtil.getPermissionText(getContext(), textKind, mWebviewParams);
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("methodId", "requestPermission");
                    paramJson.put("permissionName", permissionName);
                    paramJson.put("firstText", LanguageUtil.msg);
                    paramJson.put("retryText", LanguageUtil.msg);
                    paramJson.put("positiveText", LanguageUtil.sure);
                    paramJson.put("negativeText", LanguageUtil.cancel);
                    paramJson.put("refuseTip", LanguageUtil.refuseTip);
                    paramJson.put("firstTwoBtn", "true");
                    paramJson.put("shouldRetry", "false");
                    paramJson.put("showDialog", LanguageUtil.enablePermissionTip);
                    paramJson.put("gotoSetting", "true");
                    paramJson.put("gotoSettingReason", LanguageUtil.settingTip);
                    paramJson.put("extra", extra);
                } catch (JSONException e) {
                    NgWebviewLog.e(TAG, "requestPermission JSONException: " + e.getMessage());
                }
                // A JSON error above still sends the partly filled object.
                ModulesManager.getInst().extendFunc("uniWebView", "permission", paramJson.toString());
            }
        });
        $jacocoInit[226] = true;
        setDownloadListener(new DownloadListener() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] $jacocoInit = $jacocoInit();
                $jacocoInit[0] = true;
            }

            // Downloads are not performed in the view: the URL is handed to another app through a
            // browsable VIEW intent, and the logged headers are not used.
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

            // Offers to save a long-pressed image. Independent web views and non-image hits return
            // false so the default long-press handling runs; image hits show the confirm dialog
            // and consume the press.
            @Override
            public boolean onLongClick(View v) {
                boolean[] $jacocoInit = $jacocoInit();
                if (mWebviewParams.isIndependentWebview()) {
                    $jacocoInit[1] = true;
                    return false;
                }
                // getHitTestResult describes what was under the press; for IMAGE_TYPE and
                // SRC_IMAGE_ANCHOR_TYPE its extra carries the image URL or data.
                final WebView.HitTestResult htr = getHitTestResult();
                $jacocoInit[2] = true;
                NgWebviewLog.d("UniSDK UniWebView", "uniWv long Click, HitTestResult: " + htr);
                $jacocoInit[3] = true;
                NgWebviewLog.d("UniSDK UniWebView", "uniWv isfocus " + isFocusable());
                $jacocoInit[4] = true;
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    $jacocoInit[5] = true;
                } else {
                    $jacocoInit[6] = true;
                    if (htr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        $jacocoInit[16] = true;
                        return false;
                    }
                    $jacocoInit[7] = true;
                }
                // The dialog is created again when missing, for instance after onDestroy set it to
                // null, provided a context exists.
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
                            // The image source is read when the user confirms and kept in
                            // webImagePath for the background save or for the later permission
                            // answer.
                            webImagePath = htr.getExtra();
                            $jacocoInit[1] = true;
                            DeviceUtil.getTargetSdkVersion(getContext());
                            $jacocoInit[2] = true;
                            // Without write permission the save waits for the permission module;
                            // its answer, with extra longClick, reaches the constructor's module
                            // callback, which reads the webImagePath set above.
                            if (!PermissionUtil.hasWritePermission(getContext().getApplicationContext())) {
                                $jacocoInit[3] = true;
                                NgWebviewLog.d("UniSDK UniWebView", "Long press to save the picture and apply for permission");
                                $jacocoInit[4] = true;
                                LanguageUtil.getPermissionText(getContext(), LanguageUtil.PERMISSION_STORAGE, mWebviewParams);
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
                                // With permission already held, the same download-or-decode and
                                // save steps run at once on a new thread.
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
                                            if (TextUtils.isEmpty(webImagePath)) {
                                                $jacocoInit[2] = true;
                                                NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                $jacocoInit[8] = true;
                                                return;
                                            }
                                            Bitmap bitmap;
                                            if (!UriUtil.isHttpOrHttps(webImagePath)) {
                                                $jacocoInit[4] = true;
                                                bitmap = BitmapUtil.base64ToBitmap(webImagePath);
                                                $jacocoInit[5] = true;
                                            } else {
                                                $jacocoInit[3] = true;
                                                $jacocoInit[6] = true;
                                                bitmap = BitmapUtil.getRemoteBitmap(webImagePath);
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
                            // Dismissed after starting either path; the save itself continues in
                            // the background.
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
                // Returning true marks the long press as handled, so no further long-click
                // handling runs.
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
        // PermissionRequest exists only from API 21, so older devices do nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            $jacocoInit[230] = true;
            return;
        } else if (cameraRequest == null) {
            $jacocoInit[231] = true;
        } else {
            // Face verification pages of the three recognised kinds go through
            // enterTrtcFaceVerify, which checks the origin again and grants; other pages get their
            // requested resources granted here. cameraRequest is cleared afterwards so it is
            // settled once.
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            $jacocoInit[242] = true;
            return;
        } else if (cameraRequest == null) {
            $jacocoInit[243] = true;
        } else {
            $jacocoInit[244] = true;
            // Denying settles the page's pending media request so it can report the refusal.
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
        // getContext() must be an Activity here. The pending chooser callback and parameters are
        // handed to the SDK, and onActivityResult offers results carrying
        // WBH5FaceVerifySDK.VIDEO_REQUEST to the SDK first.
        Activity activity = (Activity) getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
        // Clears the SDK's receiving state after the camera was refused; below API 21 it returns
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            $jacocoInit[252] = true;
            return;
        }
        WBH5FaceVerifySDK.getInstance().resetReceive();
        $jacocoInit[253] = true;
    }

    /**
     * 用于活体校验
     */
    public void enterTrtcFaceVerify() {
        NgWebviewLog.d("UniSDK UniWebView", "enterTrtcFaceVerify...");
        // Returns without granting on API 21 and lower, a wider cut-off than the other camera
        // methods use.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        // With a pending request the camera is granted only for the recognised origins; with none,
        // the view steps back in its history when it can.
        if(cameraRequest != null && cameraRequest.getOrigin() != null){
            //如果是腾讯、YD或自定义活体页面，需要授予相机权限
            if(WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(cameraRequest.getOrigin().toString())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }else if(WBH5FaceVerifySDK.getInstance().isYDH5FaceVerify(cameraRequest.getOrigin().toString())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }else if(WBH5FaceVerifySDK.getInstance().isCustomFaceVerify(cameraRequest.getOrigin().toString(),mWebviewParams.getCustomFaceVerifyUrl())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }
        }else {
            NgWebviewLog.d("UniSDK UniWebView", "enterTrtcFaceVerify request==null");
            if( canGoBack() == true ){
                goBack();
            }
        }

    }


    /**
     * @param acceptType 选择的文件类型
     */
    final void showFileChooser(String acceptType) {
        NgWebviewLog.d("UniSDK UniWebView", "showFileChooser acceptType: " + acceptType);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //类型统一设置为所有类型 */*，acceptType 不为空时作为 MIME_TYPES 附加
        if (TextUtils.isEmpty(acceptType)) {
            intent.setType("*/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{acceptType});
        }
        // Without an Activity in the context chain no picker is started.
        Activity act = this.getActivityFromView(this);
        if (act == null) {
            return;
        }
        // Page choosers use 326 so the result reaches uploadResultMessage; the gmbridge upload
        // uses 323 so it reaches startUpload.
        try {
            //326：html 文件选择器，323：普通文件选择器
            HookManager.startActivityForResult(act, intent, mPickImgByHtml == true ? REQUEST_CODE_FILE_CHOOSER_HTML
                                                                                      : REQUEST_CODE_PICK_FROM_ALBUM);
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK UniWebView", "showFileChooser Exception: " + e.getMessage());
        }
    }

    /**
     * @param acceptTypes     选择的文件类型
     * @param isMultipleChooser 是否可选取多文件
     */
    final void showFileMultipleChooser(String[] acceptTypes, boolean isMultipleChooser) {
        NgWebviewLog.d("UniSDK UniWebView", "showFileMultipleChooser...");
        NgWebviewLog.d("UniSDK UniWebView", "acceptTypes: ");
        for (String acceptType : acceptTypes) {
            NgWebviewLog.d("UniSDK UniWebView", acceptType);
        }
        NgWebviewLog.d("UniSDK UniWebView", "isMultipleChooser: " + isMultipleChooser);
        // An empty first accept type means no filter; otherwise the whole accept list becomes
        // EXTRA_MIME_TYPES.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //类型统一设置为所有类型 */*，acceptTypes 不为空时作为 MIME_TYPES 附加
        if (acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
            intent.setType("*/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
        }

        Activity act = this.getActivityFromView(this);
        if (act == null) {
            return;
        }

        // Single selection here always uses REQUEST_CODE_FILE_CHOOSER_HTML, whatever mPickImgByHtml is
        // set to.
        if (isMultipleChooser == false) {
            try {
                //326：html 文件选择器
                HookManager.startActivityForResult(act, intent, REQUEST_CODE_FILE_CHOOSER_HTML);
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK UniWebView", "startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER_HTML) Exception: " + e.getMessage());
            }
            // Single selection returns after starting, so EXTRA_ALLOW_MULTIPLE is added only for
            // multiple selection.
            return;
        }

        try {
            // EXTRA_ALLOW_MULTIPLE lets the picker return several items in ClipData, which
            // uploadResultMessage reads under code 327.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultipleChooser);
            //327：html 多文件选择器
            HookManager.startActivityForResult(act, intent, REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML);
        }catch (Exception e){
            NgWebviewLog.e("UniSDK UniWebView", "startActivityForResult(intent, REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML) Exception: " + e.getMessage());
        }
    }




    /**
     * 从 view 的 context 链中查找所在的 Activity
     */
    private Activity getActivityFromView(View view) {
        // Walks the ContextWrapper chain through getBaseContext until an Activity appears; for
        // example a theme wrapper around an Activity yields that Activity, and an application
        // context yields null.
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    /**
     * 以js方法调用，并传递参数
     */
    public void evaluateJavascript(String method, String params) {
        // Overload taking a function name and raw parameters, distinct from WebView's
        // evaluateJavascript that takes a callback. Method cb with params {"a":1} runs
        // javascript:cb({"a":1}); params is inserted as written, so it must already be a valid
        // script expression, and empty params give cb().
        NgWebviewLog.d("UniSDK UniWebView", "evaluateJavascript method:" + method + ",params:" + params);
        if (mWebviewParams.isIndependentWebview()) {
            NgWebviewLog.i("UniSDK UniWebView", "onJsBridgeCall, name:" + method + ", param:" + params);
        }

        if (!TextUtils.isEmpty(method)) {
            String functionStr = "javascript:" + method + "()";
            if (!TextUtils.isEmpty(params)) {
                functionStr = "javascript:" + method + "(" + params + ")";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //android 4.4 以上兼容写法
                super.evaluateJavascript(functionStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            NgWebviewLog.d("UniSDK UniWebView", "value:" + value);
                            // After the script has run, the UniSDK callback is told which method
                            // and params were evaluated.
                            if (mWebViewCallbackOfUniSDK != null) {
                                //通知使用方 js 已执行
                                mWebViewCallbackOfUniSDK.handleOnEvaluateJavascript(method, params);
                            }
                        }catch (Exception e){
                            NgWebviewLog.e("UniSDK UniWebView","evaluateJavascript onReceiveValue Exception: " + e.getMessage());
                        }
                    }
                });
            } else {
                //android 4.4 以下兼容写法
                super.loadUrl(functionStr);
            }
        } else {
            NgWebviewLog.e("UniSDK UniWebView","evaluateJavascript method null");
        }
    }

    /**
     * read js by file name
     */
    final String getJS(Context context, String fileName) {
        // Reads a script from a local file path or from the app's assets, copying it in 2048-byte
        // chunks. The text is decoded with the platform default charset, and an IOException makes
        // it return null after both streams are closed.
        NgWebviewLog.d("UniSDK UniWebView", "getJS, fileName=" + fileName);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (UriUtil.isLocalFile(fileName)) {
                inputStream = new FileInputStream(fileName);
            } else {
                inputStream = context.getAssets().open(fileName);
            }
            outputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[2048]; //2k
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toString();
        } catch (IOException e) {
            NgWebviewLog.d("UniSDK UniWebView", "getJS catch IOException: " + e.getMessage());
        } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        NgWebviewLog.d("UniSDK UniWebView", "getJS outputStream.close() finally IOException: " + e.getMessage());
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        NgWebviewLog.d("UniSDK UniWebView", "getJS inputStream.close() finally IOException: " + e.getMessage());
                    }
                }
        }
        return null;
    }

    final boolean interceptUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (gmbridgeInterceptUrl(url)) {
            return true;
        }

        if (isHasAlipaySdk) {
            // getContext() must be an Activity for PayTask; the interceptor returns true when it
            // takes the URL over, and its outcome arrives later in onPayResult.
            PayTask task = new PayTask((Activity) getContext());
            boolean isIntercepted = task.payInterceptorWithUrl(url, false, new H5PayCallback() {
                @Override
                public void onPayResult(H5PayResultModel result) {
                    final String returnUrl = result.getReturnUrl();
                    result.getResultCode();
                    // A non-empty return URL is loaded through runOnUiThread, since WebView calls
                    // belong on the UI thread; without one the raw result goes to the UniSDK
                    // callback.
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

        // Prefix of one payment app's pay URLs, assembled from characters at run time.
        String wxPre = new String(new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'});
        if (url.startsWith("uniweb://")) {
            NgWebviewLog.d("UniSDK UniWebView","interceptUrl url:"+url);
            String decodeUrl = url.substring("uniweb://".length());
            try {
                decodeUrl = URLDecoder.decode(decodeUrl);
            } catch (IllegalArgumentException e) {
                // a payload with a bare % is read as it is
                NgWebviewLog.d("UniSDK UniWebView", "decode failed:" + e.getMessage());
            }
            NgWebviewLog.d("UniSDK UniWebView","decodeUrl url:"+decodeUrl);
            JSONObject json = new JSONObject();
            try {
                // A payload that isn't JSON leaves an empty object, so runCallback receives {}
                // with an empty callback name.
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
            // When the app is missing the user sees a toast and the view goes back, leaving the
            // page that led to the pay URL.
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
            // The payment scheme URL is started as an intent when an app resolves it, otherwise a
            // toast is shown; either way the URL is consumed.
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

        // These schemes are not resolved here: the host receives func interceptUrl with the full
        // URL as params and no JavaScript callback.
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
                // BROWSABLE is added and the explicit component and selector removed, so the
                // parsed intent can only reach activities that accept browser links, not a
                // component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // 没有可处理的 activity 时，http(s) 的 intent 加载 browser_fallback_url 指向的页面
                PackageManager packageManager = getContext().getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    HookManager.startActivity(getContext(), intent);
                } else {
                    // With no handler, only an http or https intent loads its browser_fallback_url
                    // in this view; other schemes are consumed without effect.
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


        // The http prefix test also covers https. Other schemes such as tel: or mailto: are
        // offered to the system with a VIEW intent in a new task, and a failure to start is logged
        // but still counts as handled.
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

        // Before leaving the current page its offsets are stored, e.g. scrollY 480 on page A makes
        // mPagescrollYMap map A to 480; a zero offset stores nothing and keeps an older entry.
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

    /**
     * Handles gmbridge requests recognised by substrings of the URL. Branches are tested in order,
     * so a URL containing two markers takes the first. It returns true when the URL is consumed,
     * including the upload marker on an independent web view; an unknown URL or a cc link without
     * that app gives false, and a window-size request returns the callback's answer, false without
     * a callback.
     */
    boolean gmbridgeInterceptUrl(String url) {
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
                $jacocoInit[468] = true;
                return true;
            }
        } else if (url.contains("csa/info")) {
            $jacocoInit[469] = true;
            String callbackFuncOfInfo = UriUtil.getQueryParameter(url, "callback");
            $jacocoInit[470] = true;
            NgWebviewLog.d("UniSDK UniWebView", "info callback = " + callbackFuncOfInfo);
            $jacocoInit[471] = true;
            // Device info is built for the configured gmbridge version, completed with the cached
            // battery reading, and sent as a JSON string to the callback named in the URL.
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
            // The link query parameter is opened by an external player as video/mp4.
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
            // Without a params value nothing is sent and the URL is still consumed.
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
                    // params normally holds a JSON object, to which the method id is added before
                    // callExtendFunc forwards it; independent web views build the JSON but send
                    // nothing.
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
                        // Each query parameter, including a params value that was not JSON, is
                        // copied as a string field of the request.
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
            // The url query parameter is opened in an external app through a browsable VIEW
            // intent.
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
            // Float views refuse orientation changes but still consume the URL.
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
                    int orientation;
                    try {
                        orientation = Integer.parseInt(orientationStr);
                    } catch (NumberFormatException e) {
                        NgWebviewLog.e("UniSDK UniWebView", "orientation is not a number");
                        return true;
                    }
                    // Page values 1 and 2 are swapped before storing, so orientation=1 stores 2
                    // and orientation=2 stores 1; other numbers are stored unchanged, and a
                    // non-number was rejected above.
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
                // The callback name is kept in the static field for the answer; the request goes
                // to the running SdkMgr instance when there is one, otherwise to the UniSDK
                // callback as an IPC message.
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
                // The callback is recorded before the request is sent, so getJScallback can find
                // it when the answer for this method arrives.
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
                    // Same routing as getUserTicket: SdkMgr instance first, UniSDK IPC callback
                    // second, nothing for independent web views.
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
            // Only action openBrowser is acted on, opening webUrl outside the view; other actions
            // are consumed without effect.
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
            if (isApplicationAvailable("com.netease.cc")) {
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
                    ccIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
        return true;
    }

    /**
     * Shows a two-item dialog, picture library first and camera second, labelled from the gmbridge
     * language info when configured or from resources. style picks what the library item opens:
     * 999 the single chooser with capture as its type, 1 the multiple chooser, 0 the single html
     * chooser; other values open nothing.
     */
    final void showImgPickDialog(final int style, final String[] acceptTypes, final String capture) {
        boolean[] $jacocoInit = $jacocoInit();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        $jacocoInit[612] = true;
        // The resource array needs at least two entries because both are read when no language
        // info is configured.
        String[] itemsPicker = getContext().getResources().getStringArray(R.array.ng_wv_img_pick_dlg_items);
        CharSequence[] items = new CharSequence[2];
        $jacocoInit[613] = true;
        if (this.mWebviewParams.getGmbridgeLanguageInfo() != null) {
            $jacocoInit[614] = true;
            items[0] = this.mWebviewParams.getGmbridgeLanguageInfo().mASButtonTitleLibrary;
            $jacocoInit[615] = true;
            items[1] = this.mWebviewParams.getGmbridgeLanguageInfo().mASButtonTitleCamera;
            $jacocoInit[616] = true;
        } else {
            items[0] = itemsPicker[0];
            items[1] = itemsPicker[1];
            $jacocoInit[617] = true;
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            private static transient /* synthetic */ boolean[] $jacocoData;

            private static /* synthetic */ boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes != null) {
                    return probes;
                }
                boolean[] $jacocoInit = Offline.getProbes(9080805019141199851L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$12", 33);
                $jacocoData = $jacocoInit;
                return $jacocoInit;
            }

            {
                $jacocoInit()[0] = true;
            }

            public void onClick(DialogInterface dialog, int which) {
                boolean[] $jacocoInit = $jacocoInit();
                switch (which) {
                    case 0:
                        UniWebView.this.mImgPickDialogOnClick = true;
                        if (style == 999) {
                            $jacocoInit[2] = true;
                            UniWebView.this.showFileChooser(capture);
                            $jacocoInit[3] = true;
                            break;
                        } else if (style == 1) {
                            $jacocoInit[4] = true;
                            UniWebView.this.showFileMultipleChooser(acceptTypes, true);
                            $jacocoInit[5] = true;
                            break;
                        } else if (style != 0) {
                            $jacocoInit[6] = true;
                            break;
                        } else {
                            $jacocoInit[7] = true;
                            UniWebView.this.showFileMultipleChooser(acceptTypes, false);
                            $jacocoInit[8] = true;
                            break;
                        }
                    case 1:
                        UniWebView.this.mImgPickDialogOnClick = true;
                        $jacocoInit[9] = true;
                        // From API 23, for apps targeting API 23 or later, the camera permission
                        // is asked first and capture waits for the module callback; older setups
                        // capture at once.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            $jacocoInit[10] = true;
                        } else if (DeviceUtil.getTargetSdkVersion(UniWebView.this.getContext()) >= Build.VERSION_CODES.M) {
                            $jacocoInit[12] = true;
                            LanguageUtil.getPermissionText(UniWebView.this.getContext(), LanguageUtil.PERMISSION_CAMERA, UniWebView.this.mWebviewParams);
                            $jacocoInit[13] = true;
                            JSONObject requestPermissionObject = new JSONObject();
                            try {
                                $jacocoInit[14] = true;
                                requestPermissionObject.put("methodId", "requestPermission");
                                $jacocoInit[15] = true;
                                requestPermissionObject.put("permissionName", "android.permission.CAMERA");
                                $jacocoInit[16] = true;
                                requestPermissionObject.put("firstText", LanguageUtil.msg);
                                $jacocoInit[17] = true;
                                requestPermissionObject.put("retryText", LanguageUtil.msg);
                                $jacocoInit[18] = true;
                                requestPermissionObject.put("positiveText", LanguageUtil.sure);
                                $jacocoInit[19] = true;
                                requestPermissionObject.put("negativeText", LanguageUtil.cancel);
                                $jacocoInit[20] = true;
                                requestPermissionObject.put("refuseTip", LanguageUtil.refuseTip);
                                $jacocoInit[21] = true;
                                requestPermissionObject.put("firstTwoBtn", "true");
                                $jacocoInit[22] = true;
                                requestPermissionObject.put("shouldRetry", "false");
                                $jacocoInit[23] = true;
                                requestPermissionObject.put("showDialog", LanguageUtil.enablePermissionTip);
                                $jacocoInit[24] = true;
                                requestPermissionObject.put("gotoSetting", "true");
                                $jacocoInit[25] = true;
                                requestPermissionObject.put("gotoSettingReason", LanguageUtil.settingTip);
                                $jacocoInit[26] = true;
                                // Extra webCamera matches neither face verification name, so the
                                // module callback ends in capture, or in a null answer to a
                                // waiting page chooser when refused.
                                requestPermissionObject.put("extra", "webCamera");
                                $jacocoInit[27] = true;
                            } catch (JSONException e) {
                                $jacocoInit[28] = true;
                                NgWebviewLog.e("UniSDK UniWebView", "request camera permission JSONException: " + e.getMessage());
                                $jacocoInit[29] = true;
                            }
                            ModulesManager.getInst().extendFunc("uniWebView", "permission", requestPermissionObject.toString());
                            $jacocoInit[30] = true;
                            break;
                        } else {
                            $jacocoInit[11] = true;
                        }
                        UniWebView.this.capture();
                        $jacocoInit[31] = true;
                        break;
                    default:
                        $jacocoInit[1] = true;
                        break;
                }
                $jacocoInit[32] = true;
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            $jacocoInit[618] = true;
        } else {
            $jacocoInit[619] = true;
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                private static transient /* synthetic */ boolean[] $jacocoData;

                private static /* synthetic */ boolean[] $jacocoInit() {
                    boolean[] probes = $jacocoData;
                    if (probes != null) {
                        return probes;
                    }
                    boolean[] $jacocoInit = Offline.getProbes(1595718166707731522L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$13", 9);
                    $jacocoData = $jacocoInit;
                    return $jacocoInit;
                }

                {
                    $jacocoInit()[0] = true;
                }

                public void onDismiss(DialogInterface dialog) {
                    boolean[] $jacocoInit = $jacocoInit();
                    NgWebviewLog.d("UniSDK UniWebView", "imgPickDialog dismiss");
                    $jacocoInit[1] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "mPickImgByHtml: " + UniWebView.mPickImgByHtml);
                    $jacocoInit[2] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "mImgPickDialogOnClick: " + UniWebView.this.mImgPickDialogOnClick);
                    $jacocoInit[3] = true;
                    // A dismissal without a tap, such as a touch outside, answers the page's
                    // pending chooser with nothing so the page is released; after a tap the chosen
                    // flow answers it instead.
                    if (!UniWebView.mPickImgByHtml) {
                        $jacocoInit[4] = true;
                    } else if (UniWebView.this.mImgPickDialogOnClick) {
                        $jacocoInit[5] = true;
                    } else {
                        $jacocoInit[6] = true;
                        UniWebView.this.uploadResultMessage(null, false);
                        $jacocoInit[7] = true;
                    }
                    $jacocoInit[8] = true;
                }
            });
            $jacocoInit[620] = true;
        }
        AlertDialog alert = builder.create();
        $jacocoInit[621] = true;
        // Touching outside cancels the dialog, which runs the dismiss handling above on API 17 and
        // later.
        alert.setCanceledOnTouchOutside(true);
        $jacocoInit[622] = true;
        alert.show();
        $jacocoInit[623] = true;
    }

    /**
     * Starts the camera app with an output file, so the image is written to mCameraImgPath rather
     * than returned in the intent. The request code follows mPickImgByHtml: 325 when the page's
     * chooser waits, 324 for the gmbridge upload. Without a camera app a toast with
     * LanguageUtil.cameraTip is shown; a null file Uri starts nothing.
     */
    public void capture() {
        boolean[] $jacocoInit = $jacocoInit();
        Intent captureIntent = new Intent();
        $jacocoInit[624] = true;
        captureIntent.setAction("android.media.action.IMAGE_CAPTURE");
        $jacocoInit[625] = true;
        if (captureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            $jacocoInit[626] = true;
            NgWebviewLog.d("UniSDK UniWebView", "camera has installed");
            $jacocoInit[627] = true;
            // getImgSavePath decides the file location; onActivityResult and uploadResultMessage
            // read the same path back.
            mCameraImgPath = FileUtil.getImgSavePath(getContext(), "");
            $jacocoInit[628] = true;
            NgWebviewLog.d("UniSDK UniWebView", "mCameraImgPath = " + mCameraImgPath);
            $jacocoInit[629] = true;
            Uri imgUri = FileUtil.getFileUri(getContext(), mCameraImgPath);
            $jacocoInit[630] = true;
            NgWebviewLog.d("UniSDK UniWebView", "imgUri = " + imgUri);
            if (imgUri == null) {
                $jacocoInit[631] = true;
            } else {
                $jacocoInit[632] = true;
                // output is the key of MediaStore.EXTRA_OUTPUT, which tells the camera where to
                // write the full-size image.
                captureIntent.putExtra("output", imgUri);
                $jacocoInit[633] = true;
                // getContext() must be an Activity to start the camera for a result.
                Activity activity = (Activity) getContext();
                $jacocoInit[634] = true;
                int requestCode;
                if (mPickImgByHtml) {
                    requestCode = REQUEST_CODE_PICK_FROM_CAMERA_HTML;
                    $jacocoInit[635] = true;
                } else {
                    requestCode = REQUEST_CODE_PICK_FROM_CAMERA;
                    $jacocoInit[636] = true;
                }
                HookManager.startActivityForResult(activity, captureIntent, requestCode);
                $jacocoInit[637] = true;
            }
            $jacocoInit[638] = true;
        } else {
            NgWebviewLog.d("UniSDK UniWebView", "camera is not install");
            $jacocoInit[639] = true;
            Toast.makeText(getContext(), LanguageUtil.cameraTip, Toast.LENGTH_SHORT).show();
            $jacocoInit[640] = true;
        }
        $jacocoInit[641] = true;
    }

    /**
     * Parses the payment URL with the intent scheme, adds BROWSABLE and drops an explicit
     * component before starting it; parse or start failures are logged.
     */
    private void startAlipayActivity(String alipayUrl) {
        boolean[] $jacocoInit = $jacocoInit();
        try {
            Intent intent = Intent.parseUri(alipayUrl, Intent.URI_INTENT_SCHEME);
            $jacocoInit[642] = true;
            intent.addCategory("android.intent.category.BROWSABLE");
            $jacocoInit[643] = true;
            intent.setComponent(null);
            $jacocoInit[644] = true;
            HookManager.startActivity(getContext(), intent);
            $jacocoInit[645] = true;
        } catch (Exception e) {
            $jacocoInit[646] = true;
            NgWebviewLog.e("UniSDK UniWebView", "startAlipayActivity Exception:" + e.getMessage());
            $jacocoInit[647] = true;
        }
        $jacocoInit[648] = true;
    }

    /**
     * The app counts as installed when an activity resolves a VIEW intent for its scheme URI.
     */
    private boolean isAliPayInstalled() {
        boolean[] $jacocoInit = $jacocoInit();
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        $jacocoInit[649] = true;
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        $jacocoInit[650] = true;
        ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
        boolean installed;
        if (componentName != null) {
            $jacocoInit[651] = true;
            installed = true;
        } else {
            installed = false;
            $jacocoInit[652] = true;
        }
        $jacocoInit[653] = true;
        return installed;
    }

    /**
     * Checks for the payment app by its package name through hasPackageInstalled.
     */
    private boolean isWxInstall() {
        boolean[] $jacocoInit = $jacocoInit();
        boolean hasPackageInstalled = hasPackageInstalled(getContext(), "com.tencent.mm");
        $jacocoInit[654] = true;
        return hasPackageInstalled;
    }

    /**
     * Looks the package up by name; NameNotFoundException and other failures report false.
     */
    private boolean hasPackageInstalled(Context context, String pkgName) {
        boolean installed;
        boolean[] $jacocoInit = $jacocoInit();
        try {
            PackageManager pm = context.getPackageManager();
            $jacocoInit[655] = true;
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            $jacocoInit[656] = true;
            NgWebviewLog.i("UniSDK UniWebView", "hasPackageInstalled, info=" + info);
            if (info != null) {
                $jacocoInit[657] = true;
                installed = true;
            } else {
                installed = false;
                $jacocoInit[658] = true;
            }
        } catch (Exception e) {
            $jacocoInit[660] = true;
            NgWebviewLog.w("UniSDK UniWebView", "hasPackageInstalled Exception:" + e.getMessage());
            $jacocoInit[661] = true;
            return false;
        }
        $jacocoInit[659] = true;
        return installed;
    }

    /**
     * Answers the page with {"errno":0,"message":"","data":{"result":type}} through the
     * name-and-params evaluateJavascript, so callback cb runs as javascript:cb({...}). If building
     * the JSON fails, the object built so far is still sent.
     */
    private void getNetworkType(String callbackName) {
        boolean[] $jacocoInit = $jacocoInit();
        JSONObject js_obj = new JSONObject();
        try {
            $jacocoInit[662] = true;
            js_obj.put("errno", 0);
            $jacocoInit[663] = true;
            js_obj.put("message", "");
            $jacocoInit[664] = true;
            JSONObject data_obj = new JSONObject();
            $jacocoInit[665] = true;
            String networkType = NetWorkUtil.getNetworkType();
            $jacocoInit[666] = true;
            data_obj.put("result", networkType);
            $jacocoInit[667] = true;
            js_obj.putOpt("data", data_obj);
        } catch (JSONException e) {
            $jacocoInit[669] = true;
            NgWebviewLog.d("UniSDK UniWebView", "getNetworkType exception:" + e.getMessage());
            $jacocoInit[670] = true;
            evaluateJavascript(callbackName, js_obj.toString());
            $jacocoInit[671] = true;
            return;
        }
        $jacocoInit[668] = true;
        evaluateJavascript(callbackName, js_obj.toString());
        $jacocoInit[671] = true;
    }

    /**
     * Same effect as setCallback.
     */
    public void setUniWebViewCallback(UniWebViewCallback callback) {
        boolean[] $jacocoInit = $jacocoInit();
        this.callback = callback;
        $jacocoInit[672] = true;
    }

    public void setWebViewCallbackOfUniSDK(WebViewCallbackOfUniSDK callback) {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "setWebViewCallbackOfUniSDK...");
        this.mWebViewCallbackOfUniSDK = callback;
        $jacocoInit[673] = true;
    }

    /**
     * Forwards a payload to the host receiver; with none set the payload is dropped after logging.
     */
    final void runCallback(String json, String jsMethod) {
        boolean[] $jacocoInit = $jacocoInit();
        if (this.callback != null) {
            $jacocoInit[674] = true;
            this.callback.callback(json, jsMethod);
            $jacocoInit[675] = true;
        } else {
            NgWebviewLog.e("UniSDK UniWebView", "UniWebViewCallback null");
            $jacocoInit[676] = true;
        }
        $jacocoInit[677] = true;
    }

    /**
     * Opens a connection with a 15 s connect and 30 s read timeout and follows redirects. method
     * get, in any case, sends GET; other values send POST with the JSON body in UTF-8 when one is
     * given. The caller owns the returned stream and must close it.
     */
    public static InputStream httpGet(String url, String method, JSONObject postObj) {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download start, url=" + url);
        InputStream inputStream = null;
        try {
            $jacocoInit[678] = true;
            HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
            $jacocoInit[679] = true;
            connect.setDoInput(true);
            $jacocoInit[680] = true;
            connect.setUseCaches(false);
            $jacocoInit[681] = true;
            connect.setInstanceFollowRedirects(true);
            $jacocoInit[682] = true;
            connect.setRequestProperty("accept", "*/*");
            $jacocoInit[683] = true;
            connect.setRequestProperty("connection", "Keep-Alive");
            $jacocoInit[684] = true;
            connect.setConnectTimeout(15000);
            $jacocoInit[685] = true;
            connect.setReadTimeout(30000);
            $jacocoInit[686] = true;
            if ("get".equalsIgnoreCase(method)) {
                $jacocoInit[687] = true;
                connect.setRequestMethod("GET");
                $jacocoInit[688] = true;
            } else {
                connect.setRequestMethod("POST");
                $jacocoInit[689] = true;
                connect.setDoOutput(true);
                $jacocoInit[690] = true;
                if (postObj == null) {
                    $jacocoInit[691] = true;
                } else if (TextUtils.isEmpty(postObj.toString())) {
                    $jacocoInit[692] = true;
                } else {
                    $jacocoInit[693] = true;
                    OutputStream outputStream = connect.getOutputStream();
                    $jacocoInit[694] = true;
                    outputStream.write(postObj.toString().getBytes(StandardCharsets.UTF_8));
                    $jacocoInit[695] = true;
                    outputStream.flush();
                    $jacocoInit[696] = true;
                    outputStream.close();
                    $jacocoInit[697] = true;
                }
            }
            connect.connect();
            $jacocoInit[698] = true;
            // Non-2xx responses are only logged; the stream is read either way
            boolean success = false;
            if (connect.getResponseCode() < 200) {
                $jacocoInit[699] = true;
            } else if (connect.getResponseCode() < 300) {
                $jacocoInit[701] = true;
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download success");
                $jacocoInit[702] = true;
                success = true;
            } else {
                $jacocoInit[700] = true;
            }
            if (!success) {
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download failed, url=" + url + ", httpcode=" + connect.getResponseCode());
                $jacocoInit[703] = true;
            }
            // For status 400 and above getInputStream throws IOException, which the catch turns
            // into a null return.
            inputStream = connect.getInputStream();
        } catch (Exception e) {
            $jacocoInit[705] = true;
            NgWebviewLog.e("UniSDK UniWebView", "Network request submission failed:" + url);
            $jacocoInit[706] = true;
            return null;
        }
        $jacocoInit[704] = true;
        return inputStream;
    }

    /**
     * Reads the stream line by line as UTF-8 and ends each line with \n, so a\r\nb becomes a\nb\n.
     * A null stream, as from a failed httpGet, gives the empty string. The reader, and with it the
     * stream, is closed on success and on failure.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.e("UniSDK UniWebView", "convertInputStreamToString...");
        if (inputStream == null) {
            $jacocoInit[707] = true;
            NgWebviewLog.e("UniSDK UniWebView", "远程注入失败。。。");
            $jacocoInit[708] = true;
            return "";
        }
        StringBuilder text = new StringBuilder();
        $jacocoInit[709] = true;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            $jacocoInit[710] = true;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                $jacocoInit[711] = true;
                text.append(line).append("\n");
                $jacocoInit[712] = true;
            }
        } catch (Throwable th) {
            try {
                $jacocoInit[713] = true;
                reader.close();
                $jacocoInit[714] = true;
            } catch (Throwable th2) {
                th.addSuppressed(th2);
                $jacocoInit[715] = true;
            }
            $jacocoInit[716] = true;
            throw th;
        }
        reader.close();
        String result = text.toString();
        $jacocoInit[717] = true;
        return result;
    }

    /**
     * Returns the installed version name of the package reported by DeviceUtil, or the empty
     * string for a null context or an unknown package.
     */
    public static String getAppVersionName(Context pContext) {
        boolean[] $jacocoInit = $jacocoInit();
        if (pContext != null) {
            try {
                $jacocoInit[718] = true;
                String versionName = pContext.getPackageManager().getPackageInfo(DeviceUtil.getAppPackageName(pContext), 0).versionName;
                $jacocoInit[719] = true;
                return versionName;
            } catch (PackageManager.NameNotFoundException e) {
                $jacocoInit[720] = true;
                NgWebviewLog.e("UniSDK UniWebView", "getAppVersionName NameNotFoundException: " + e.getMessage());
                $jacocoInit[721] = true;
                return "";
            }
        } else {
            $jacocoInit[722] = true;
            return "";
        }
    }

    public void showWebview() {
        boolean[] $jacocoInit = $jacocoInit();
        setVisibility(View.VISIBLE);
        $jacocoInit[723] = true;
    }

    /**
     * The cast sits inside the try, so a non-Activity context or a missing package both report
     * false.
     */
    private boolean isApplicationAvailable(String appPackageName) {
        boolean[] $jacocoInit = $jacocoInit();
        PackageInfo packageInfo;
        boolean installed;
        try {
            Activity activity = (Activity) getContext();
            $jacocoInit[724] = true;
            packageInfo = activity.getPackageManager().getPackageInfo(appPackageName, 0);
            $jacocoInit[725] = true;
        } catch (Exception e) {
            packageInfo = null;
            $jacocoInit[726] = true;
        }
        if (packageInfo != null) {
            $jacocoInit[727] = true;
            installed = true;
        } else {
            installed = false;
            $jacocoInit[728] = true;
        }
        $jacocoInit[729] = true;
        return installed;
    }

    /**
     * Answers gmbridge pages only and returns silently otherwise. The result is quoted as a
     * JavaScript string literal and the call guarded by a typeof test, so result abc and method cb
     * give javascript:typeof cb !== 'undefined' && cb("abc"). The two-argument call below resolves
     * to WebView's evaluateJavascript with a ValueCallback, not the name-and-params overload of
     * this class.
     */
    public void jsCallback(String result, String methodName) {
        String call_js;
        boolean[] $jacocoInit = $jacocoInit();
        if (!this.mWebviewParams.isGmbridge()) {
            $jacocoInit[730] = true;
            return;
        }
        String format = "javascript:typeof %s !== 'undefined' && %s(%s)";
        call_js = String.format(format, methodName, methodName, JSONObject.quote(String.valueOf(result)));
        $jacocoInit[731] = true;
        NgWebviewLog.d("UniSDK UniWebView", "call js  :  %s", call_js);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            $jacocoInit[732] = true;
            evaluateJavascript(call_js, new ValueCallback<String>() {
                private static transient /* synthetic */ boolean[] $jacocoData;

                private static /* synthetic */ boolean[] $jacocoInit() {
                    boolean[] probes = $jacocoData;
                    if (probes != null) {
                        return probes;
                    }
                    boolean[] $jacocoInit = Offline.getProbes(2403183730157493931L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$14", 3);
                    $jacocoData = $jacocoInit;
                    return $jacocoInit;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override // android.webkit.ValueCallback
                public void onReceiveValue(String value) {
                    $jacocoInit()[1] = true;
                }
            });
            $jacocoInit[733] = true;
        } else {
            loadUrl(call_js);
            $jacocoInit[734] = true;
        }
        $jacocoInit[735] = true;
    }

    /**
     * Hides the status bar, lays the content out behind it with a stable layout, and uses sticky
     * immersive mode; runOnUiThread runs this directly on the UI thread or posts it otherwise. A
     * non-Activity context is only logged.
     */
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
    /**
     * Returns the callback recorded for a callNeteaseMethod request, or null when none was
     * recorded or onDestroy cleared the map.
     */
    public static String getJScallback(String key) {
        return neteaseMethodMaps.get(key);
    }

    /**
     * Injects extra script from one of three sources: a local file read through getJS, an http or
     * https URL downloaded on a new thread, or otherwise the argument itself as script text.
     * Evaluation here needs an API above 19; older devices pass the text to loadUrl.
     */
    public void  loadedCustomJs(String customJS) {
        NgWebviewLog.i("UniSDK UniWebView", "loadedCustomJs--customJS: " + customJS);
        if (UriUtil.isLocalFile(customJS)) {
            String jsText = getJS(getContext(), customJS);
            if (TextUtils.isEmpty(jsText)) {
                NgWebviewLog.i("UniSDK UniWebView", "jsText is null ");
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js read from local fail, path=" + customJS);
            } else {
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js read from local success, path=" + customJS);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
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
            // The download runs on its own thread because Android forbids network access on the UI
            // thread.
            new Thread(new handleOnIORunnable(UniWebView.this, customJS)).start();
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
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

    /**
     * Downloads the remote script off the main thread. It holds the view weakly so a pending
     * download does not keep a closed page alive, checks the view and isDestroyed before starting,
     * and posts the text to the view's main handler; an empty download is dropped.
     */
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
                    // Checked before the download so a view closed meanwhile costs no request.
                    if (webView.isDestroyed) return;
                    if (TextUtils.isEmpty(this.mCustomJS)) { } else {
                        jsString = convertInputStreamToString(UniWebView.httpGet(mCustomJS, "GET", null));
                    }
                    if (TextUtils.isEmpty(jsString)) { return;
                    }
                    else {
                        // Posted to the main handler because WebView calls belong on the UI
                        // thread; onDestroy's removeCallbacksAndMessages drops it while still
                        // pending.
                        webView.mainHandler.post(new handleOnLoadJSRunnable(webViewRef.get(), jsString));
                    }
                } else {
                    NgWebviewLog.e("UniSDK UniWebView", "handleOnLoadJSRunnable webViewRef is null.");
                }
               } catch ( Exception e) { NgWebviewLog.e("UniSDK UniWebView", "handleOnIORunnable Exception: " + e.getMessage()); }
        }
    }

    /**
     * Evaluates the downloaded script on the main thread. The view is checked again because it may
     * have been collected or destroyed between the post and this run.
     */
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
                    if (webView.isDestroyed) return;

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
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

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's external files folder ngwebview,
     * named ngwebview_ plus the current time in milliseconds, then hands the file to
     * onSaveSuccess; a failure shows the failure tip. It is called from background threads in the
     * long-press flows.
     */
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

    /**
     * Passes the saved file to SaveImageUtil.save with type image and folder name ngwebview; the
     * success tip is shown once that call returns without throwing, and its result listener does
     * nothing.
     */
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

    /**
     * Callable from background threads because the toast is posted with runOnUiThread; the text
     * comes from LanguageUtil and an empty tip shows nothing. getContext() must be an Activity.
     */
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

    /**
     * Forwards an extend request, adding webviewCtx from the configuration when it exists. The
     * running SdkMgr instance takes it through extendFuncCall; without one, the UniSDK callback
     * receives it as IPC only when handleOnInterceptUrlOfIPC is true and a callback is set.
     */
    final void callExtendFunc(String json, boolean handleOnInterceptUrlOfIPC) {
        try {
            JSONObject jsonObject = new JSONObject(json);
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

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(3390717245466620419L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView", 736);
            $jacocoData = probes;
        }
        return probes;
    }
}
