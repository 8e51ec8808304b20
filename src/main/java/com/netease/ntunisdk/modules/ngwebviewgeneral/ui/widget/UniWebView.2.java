package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Both constructors prepare the web view's state, run the web view setup, start the battery
// receiver and register a "permission" module callback that routes permission results.
public class UniWebView extends WebView {
    private static transient boolean[] $jacocoData;

    /**
     * Static, so one value is shared by every UniWebView instance.
     */
    public static boolean mPickImgByHtml;

    /**
     * Both maps are created before initWebView runs in either constructor.
     */
    final Map<String, Integer> mPagescrollXMap;
    final Map<String, Integer> mPagescrollYMap;

    /**
     * WebView params
     */
    WebViewConfig mWebviewParams;

    WebViewCallback mWebViewCallbackOfIndependent; // 独立实例包含一个WebViewCallback实例，用于封装消息传递接口的调用

    UniWebView mUniWebView;

    private Handler mainHandler;

    private SaveImageConfirmDialog saveImageConfirmDialog;

    /**
     * Volatile so that a write from one thread is seen by reads on other threads.
     */
    private volatile boolean isDestroyed;

    /**
     * Uses a default WebViewConfig. Callers who need their own settings use the two-argument
     * constructor.
     */
    public UniWebView(Context context) {
        super(context);

        this.mPagescrollXMap = new HashMap<>();
        this.mPagescrollYMap = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.isDestroyed = false;
        this.mUniWebView = this;
        this.mWebviewParams = new WebViewConfig();
        // initWebView runs before saveImageConfirmDialog is assigned and before LanguageUtil.init,
        // so it sees a null dialog. The scroll maps and mainHandler are already set.
        this.initWebView();

        this.registerBatteryReceiver();

        this.saveImageConfirmDialog = new SaveImageConfirmDialog(context);

        // In this constructor LanguageUtil.init runs before the independent check, the reverse of
        // the other constructor.
        LanguageUtil.init(context, this.mWebviewParams);

        // The config here is a freshly built WebViewConfig, so this reads its default independent
        // flag.
        if (this.mWebviewParams.isIndependentWebview()) {
            this.mWebViewCallbackOfIndependent = NgWebView.getInst().getWebViewCallback();
        }

        // Every instance registers under the same "uniWebView" and "permission" pair.
        ModulesManager.getInst().addModuleCallback("uniWebView", "permission", new ModulesCallback() {
            // Handles one permission result given as JSON with "result", "extra" and
            // "permissionName". Malformed JSON is logged and still reaches the final step.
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
                    // An empty or missing "result" splits to a single empty entry, so it never
                    // matches "0" and every branch below treats it as a denial. Entries are
                    // matched by position against the requested permissions.
                    String[] resultArray = result.split(",");
                    // Location counts as granted only when the permission name holds both the
                    // coarse and fine entries and exactly two results are both "0". A partial
                    // grant is only logged.
                    if (permissionName.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && permissionName.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (resultArray.length == 2 && "0".equals(resultArray[0]) && "0".equals(resultArray[1])) {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission success...");
                            UniWebView.access$100(UniWebView.this).invoke(UniWebView.access$000(UniWebView.this), true, false);
                        } else {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission fail...");
                        }
                    } else if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if ("longClick".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission success...");
                                // Loading and saving run on a separate thread, so this callback
                                // returns and reaches the final step without waiting for them.
                                Thread save2Album = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap b;
                                            // An empty value is logged and stops here. An http or
                                            // https value is fetched as a remote bitmap. Any other
                                            // value is decoded as base64.
                                            if (TextUtils.isEmpty(UniWebView.access$200(UniWebView.this)) || UriUtil.isHttpOrHttps(UniWebView.access$200(UniWebView.this))) {
                                                if (TextUtils.isEmpty(UniWebView.access$200(UniWebView.this))) {
                                                    NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                    return;
                                                }
                                                b = BitmapUtil.getRemoteBitmap(UniWebView.access$200(UniWebView.this));
                                            } else {
                                                b = BitmapUtil.base64ToBitmap(UniWebView.access$200(UniWebView.this));
                                            }
                                            // A null bitmap is only logged, so nothing is saved
                                            // and no result is reported from this thread.
                                            if (b != null) {
                                                UniWebView.access$300(UniWebView.this, b);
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
                                // access$400.
                                UniWebView.access$400(UniWebView.this, false);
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
                                // mPickImgByHtml is static, so a denial here depends on the flag
                                // as last set by any instance.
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
                UniWebView.access$500(UniWebView.this);
            }
        });
    }

    /**
     * wvParams is used as given, so it must be non-null. The independent check below dereferences
     * it.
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

        // The independent callback is taken from the NgWebView instance at construction time and
        // is not refreshed later.
        if (this.mWebviewParams.isIndependentWebview()) {
            this.mWebViewCallbackOfIndependent = NgWebView.getInst().getWebViewCallback();
        }

        LanguageUtil.init(context, this.mWebviewParams);

        ModulesManager.getInst().addModuleCallback("uniWebView", "permission", new ModulesCallback() {
            // Same permission routing as the one-argument constructor. A change to one must be
            // mirrored in the other.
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
                    // Both location entries must appear in the name and both results must be "0".
                    // A partial grant is only logged.
                    if (permissionName.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && permissionName.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (resultArray.length == 2 && "0".equals(resultArray[0]) && "0".equals(resultArray[1])) {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission success...");
                            UniWebView.access$100(UniWebView.this).invoke(UniWebView.access$000(UniWebView.this), true, false);
                        } else {
                            NgWebviewLog.d("UniSDK UniWebView", "request location Permission fail...");
                        }
                    } else if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if ("longClick".equals(extra)) {
                            if (resultArray.length == 1 && "0".equals(resultArray[0])) {
                                NgWebviewLog.d("UniSDK UniWebView", "request storage Permission success...");
                                // Loading and saving run off this callback's thread. Failures
                                // inside are logged there and never reach the catch below.
                                Thread save2Album = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap b;
                                            // An empty value stops with a log. An http or https
                                            // value is fetched remotely, and anything else is
                                            // decoded as base64.
                                            if (TextUtils.isEmpty(UniWebView.access$200(UniWebView.this)) || UriUtil.isHttpOrHttps(UniWebView.access$200(UniWebView.this))) {
                                                if (TextUtils.isEmpty(UniWebView.access$200(UniWebView.this))) {
                                                    NgWebviewLog.e("UniSDK UniWebView", "longClick url and data is null");
                                                    return;
                                                }
                                                b = BitmapUtil.getRemoteBitmap(UniWebView.access$200(UniWebView.this));
                                            } else {
                                                b = BitmapUtil.base64ToBitmap(UniWebView.access$200(UniWebView.this));
                                            }
                                            if (b != null) {
                                                UniWebView.access$300(UniWebView.this, b);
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
                                UniWebView.access$400(UniWebView.this, false);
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
                                // The static mPickImgByHtml flag is shared by all instances.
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
                UniWebView.access$500(UniWebView.this);
            }
        });
    }
}
