package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.ResourceConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.BatteryReceiver;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// WebView subclass that bridges web pages and the native UniSDK layer.
public class UniWebView extends WebView {
    /**
     * Volatile, so a write on one thread is visible to reads on any other thread without locking.
     */
    private volatile boolean isDestroyed;
    UniWebView mUniWebView;
    private String mRemoteUrl;
    String mCurPageUrl;

    public static final String HTTP_PREFIX = "http";
    public static final String URLPROXY_PREFIX = "nativerequest/";
    public static final String ALIPAY_PREFIX = "alipays://platformapi/startApp?";
    public static final String IDV_PREFIX = "idvurl://";
    public static final String UNIWEB_PREFIX = "uniweb://";
    public static final String UNI_JSBRIDGE_PREFIX = "unisdk-jsbridge://";

    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";

    public static final String CB_ACTION = "func";
    public static final String CB_NATIVE2H5 = "callback";
    public static final String CB_PARAMS = "params";
    public static final String ACTION_GETNETWORKTYPE = "getNetworkType";

    private static final String TAG = "UniSDK UniWebView";
    /**
     * Static, so one map is shared by every instance; only the reference is final, and its entries
     * can still change.
     */
    private static final Map<String,String> neteaseMethodMaps = new HashMap<>();

    private UniWebViewCallback callback;
    public interface UniWebViewCallback{

        void callback(String jsCallback,String metohd);

    }
    List<ResourceConfig> curConfigs ;
    String localJS;

    WebViewConfig mWebviewParams;
    private String mCameraImgPath;
    /**
     * Final and not assigned here, so every constructor must assign this and the next map exactly
     * once.
     */
    final Map<String, Integer> mPagescrollXMap;
    final Map<String, Integer> mPagescrollYMap;

    /**
     * These request codes must stay distinct from one another, since each identifies which request
     * a returned result belongs to.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 325;
    public static final int REQUEST_CODE_FILE_CHOOSER_HTML = 326;
    public static final int REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML = 327;

    GeolocationPermissions.Callback mGeolocationPermissionsCallBack;
    WebChromeClient.FileChooserParams mFileChooserParams;
    PermissionRequest cameraRequest;
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadCallBackAboveL;
    String mOrigin;

    /**
     * Public and static, so this flag and the next field are shared by every instance in the
     * process and can be changed from outside the class.
     */
    public static boolean mPickImgByHtml = false;
    public static String getUserTicketCallbackFunc;

    WebViewCallback mWebViewCallbackOfIndependent;
    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;


    private SaveImageConfirmDialog saveImageConfirmDialog;
    private boolean mImgPickDialogOnClick = false;
    private String webImagePath;
    private BatteryInfo mBatteryInfo;
    private BatteryReceiver mBatteryReceiver;

    private View errorView;
    String mAcceptType;

    boolean isFirstPageFinish = true;

    private boolean isHasAlipaySdk; // 标记是否有支付宝Sdk支持

    private Handler mainHandler;
}
