/*
 * Opens at most one web page at a time in a full-screen dialog over the game's activity, and
 * relays messages between the page and the SDK. extendFunc accepts the open request and posts
 * openURL to the UI thread. openURL closes any earlier page, fills in missing game fields, builds
 * the UniWebView and its dialog, and watches the activity's lifecycle. Page calls and close
 * notices go out through the SDK's ntExtendFunc, and SDK answers come back through toPage. The
 * fields webView, dialog and lifecycle describe the open page, and close clears them together.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.alipay.sdk.util.H5PayResultModel;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view module of the SDK. The request NGWebViewOpenURL (sent through ntExtendFunc, with
 * URLString, isFloatView, webviewCtx...) opens a UniWebView on that URL over the game's activity;
 * the page's uniweb:// calls go to the SDK through ntExtendFunc, and closing the page with back
 * sends ngwebview_notify_native (closeWebView, onBackPressed, webviewCtx) the same way. One page
 * is open at a time.
 */
public class NgWebView implements WebViewCallbackOfUniSDK {

    private static final String TAG = "UniSDK NgWebView";
    public static final String METHOD_OPEN_URL = "NGWebViewOpenURL";
    public static final String METHOD_NOTIFY_NATIVE = "ngwebview_notify_native";

    private static NgWebView sInst;

    private WebViewCallback webViewCallback;
    /**
     * Set when a page opens and kept after close; toPage posts to it, and the intercept handlers
     * change or start from it.
     */
    private Activity activity;
    private Dialog dialog;
    /**
     * Non-null exactly while a page is open; most methods test it to learn whether there is a
     * page.
     */
    private UniWebView webView;
    /**
     * Kept after close, so a late pay result still carries the last page's webviewCtx.
     */
    private WebViewConfig config;
    private Application.ActivityLifecycleCallbacks lifecycle;

    public static synchronized NgWebView getInst() {
        if (sInst == null) {
            sInst = new NgWebView();
        }
        return sInst;
    }

    /**
     * The callback of independent web views, which a program running the module on its own hands
     * in; this program runs none, so it is null.
     */
    public WebViewCallback getWebViewCallback() {
        return webViewCallback;
    }

    /** The open page, or null. */
    public UniWebView getWebView() {
        return webView;
    }

    /**
     * Takes the extendFunc requests of this module (NGWebViewOpenURL) and returns true for them;
     * any other request is left to the others and gives false.
     */
    public boolean extendFunc(Context ctx, String json) {
        JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not JSON cannot be this module's request, so it is left to the others.
            return false;
        }
        if (!METHOD_OPEN_URL.equals(params.optString("methodId"))) {
            return false;
        }
        // Opening needs an activity for the dialog; with any other context the request still
        // counts as taken but opens nothing.
        if (!(ctx instanceof Activity)) {
            NgWebviewLog.e(TAG, "NGWebViewOpenURL needs the game's activity, got " + ctx);
            return true;
        }
        openURL((Activity) ctx, params);
        return true;
    }

    private void openURL(final Activity act, final JSONObject params) {
        // extendFunc may be called on any thread, while the dialog and the web view must be built
        // on the UI thread, so all of the opening runs there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = params.optString("URLString");
                NgWebviewLog.d(TAG, "openURL: " + params);
                if (TextUtils.isEmpty(url)) {
                    NgWebviewLog.e(TAG, "openURL: URLString is empty");
                    return;
                }
                // Any earlier page is closed first, with no closeWebView notice, which keeps one
                // page open at a time.
                close(null);
                try {
                    if (SdkMgr.getInst() != null) {
                        // Values the caller gave win; only a missing YYGameID or channelID is
                        // filled from the SDK's JF_GAMEID or APP_CHANNEL property, and only when
                        // an SDK instance exists.
                        if (!params.has("YYGameID")) {
                            params.put("YYGameID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                        }
                        if (!params.has("channelID")) {
                            params.put("channelID", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
                        }
                    }
                    if (!params.has("appVersionName")) {
                        params.put("appVersionName", UniWebView.getAppVersionName(act));
                    }
                } catch (JSONException e) {
                    NgWebviewLog.e(TAG, "openURL JSONException: " + e.getMessage());
                }
                activity = act;
                PermissionUtil.registerModule(act);
                config = new WebViewConfig(params);
                webView = new UniWebView(act, config);
                webView.setWebViewCallbackOfUniSDK(NgWebView.this);
                // The jsMethod argument is ignored; only the JSON goes on to onPageCall.
                webView.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
                    @Override
                    public void callback(String json, String jsMethod) {
                        onPageCall(json);
                    }
                });
                dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar) {
                    @Override
                    public void onBackPressed() {
                        // Back first walks the page's own history, and closes the page only when
                        // none is left, which also tells the SDK with closeSource onBackPressed.
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            close("onBackPressed");
                        }
                    }
                };
                // The dialog must not cancel itself, since a cancel would dismiss it without close
                // clearing the page and the lifecycle callback.
                dialog.setCancelable(false);
                dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(config.isFloatView() ? Color.TRANSPARENT : Color.WHITE));
                }
                watchLifecycle(act);
                dialog.show();
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Closes the open page; a non-null closeSource tells the SDK through ntExtendFunc.
     */
    public void close(String closeSource) {
        // With no open page this returns at once, so a second close, or a close from openURL with
        // nothing open, does nothing and sends no notice.
        if (webView == null) {
            return;
        }
        String ctx = config.getWebviewCtx();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (lifecycle != null) {
            // Unregistering keeps the callback of a closed page from acting on a page opened later
            // on the same activity, for example closing it on destroy.
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
            lifecycle = null;
        }
        webView.onDestroy();
        webView = null;
        dialog = null;
        // Only the back button passes a source; a replacement by openURL or a destroyed activity
        // closes the page silently.
        if (closeSource != null) {
            JSONObject reqData = new JSONObject();
            try {
                reqData.put("methodId", "closeWebView");
                reqData.put("closeSource", closeSource);
                reqData.put("webviewCtx", ctx);
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "close JSONException: " + e.getMessage());
            }
            notifyNative(reqData);
        }
    }

    private void notifyNative(JSONObject reqData) {
        JSONObject json = new JSONObject();
        try {
            // The SDK receives {"methodId":"ngwebview_notify_native","reqData":{...}}, where
            // reqData carries its own methodId such as closeWebView or payResult; without an SDK
            // instance the notice is logged and dropped.
            json.put("methodId", METHOD_NOTIFY_NATIVE);
            json.put("reqData", reqData);
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "notifyNative JSONException: " + e.getMessage());
        }
        NgWebviewLog.d(TAG, "notifyNative: " + json);
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().ntExtendFunc(json.toString());
        }
    }

    /**
     * An SDK answer to the game also reaches the open page when the page asked for its methodId
     * (callNeteaseMethod, or getUserTicket) and kept a callback for it.
     */
    public void toPage(final String json) {
        // The page is copied to a local so the posted runnable calls the page open at this moment,
        // even if close clears the field first.
        final UniWebView view = webView;
        if (view == null) {
            return;
        }
        String methodId = "";
        try {
            methodId = new JSONObject(json).optString("methodId");
        } catch (JSONException e) {
            NgWebviewLog.d(TAG, "toPage: not JSON");
        }
        // getUserTicket has its own callback function on UniWebView, and any other methodId looks
        // up the callback the page kept for it. An empty result means the page never asked, so the
        // answer is not passed on.
        final String callback = "getUserTicket".equals(methodId) ? UniWebView.getUserTicketCallbackFunc
                : UniWebView.getJScallback(methodId);
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // activity is always set when webView is, and the call is posted to its UI thread because
        // SDK answers may come on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.jsCallback(json, callback);
            }
        });
    }

    /**
     * A page's uniweb:// call ({"func": name, ...}) goes to the SDK as the extendFunc request
     * name, tagged with the page's webviewCtx.
     */
    private void onPageCall(String json) {
        try {
            JSONObject request = new JSONObject(json);
            if (!request.has("methodId")) {
                // An explicit methodId is kept, otherwise func becomes it: {"func":"share","a":1}
                // from a page whose webviewCtx is c1 goes out as
                // {"func":"share","a":1,"methodId":"share","webviewCtx":"c1"}. A call with neither
                // key gets an empty methodId.
                request.put("methodId", request.optString("func"));
            }
            request.put("webviewCtx", config == null ? "" : config.getWebviewCtx());
            NgWebviewLog.d(TAG, "page call: " + request);
            if (SdkMgr.getInst() != null) {
                SdkMgr.getInst().ntExtendFunc(request.toString());
            }
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "onPageCall JSONException: " + e.getMessage());
        }
    }

    /**
     * The page learns of the activity's resume and stop; the page closes with the activity.
     */
    private void watchLifecycle(final Activity act) {
        // The callbacks are application-wide and fire for every activity, so each one acts only
        // for act.
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                if (a == act && webView != null) {
                    webView.onResume();
                }
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
                if (a == act && webView != null) {
                    webView.onStop();
                }
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                if (a == act) {
                    // A destroyed activity closes its page without a notice to the SDK.
                    close(null);
                }
            }
        };
        act.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    /**
     * Hands an activity result to the open page (file chooser, camera, face verification).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * csa/set_window_size?width=&height= (pixels) resizes a float page.
     */
    @Override
    public boolean handleOnInterceptUrlOfSetWindowSize(String url) {
        // Only a float page can be resized; returning false otherwise tells UniWebView the URL was
        // not handled here.
        if (dialog == null || config == null || !config.isFloatView()) {
            return false;
        }
        try {
            // Both values are window pixels, so width=600&height=400 sets a 600 by 400 window; a
            // missing or non-numeric value, or a dialog without a window, ends in the catch.
            int width = Integer.parseInt(UriUtil.getQueryParameter(url, "width"));
            int height = Integer.parseInt(UriUtil.getQueryParameter(url, "height"));
            dialog.getWindow().setLayout(width, height);
            return true;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "set_window_size: bad size in " + url);
            // A bad size still returns true, so the URL is consumed either way.
            return true;
        }
    }

    @Override
    public void handleOnInterceptUrlOfSetScreenOrientation() {
        if (activity == null || config == null) {
            return;
        }
        int orientation = config.getOrientation();
        // 1 and 2 use the sensor variants, so the activity may turn to either landscape or either
        // portrait side; 0 or any other value lets the system choose again.
        activity.setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * A PDF is opened by the device's viewer.
     */
    @Override
    public boolean handleOnInterceptUrlOfPDF(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            HookManager.startActivity(activity, intent);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "no viewer for " + url + ": " + e.getMessage());
        }
        // Returns true even when no viewer could be started, so the page never loads the PDF URL
        // itself.
        return true;
    }

    /**
     * Only reached when no SDK runs in this process; there is no other process to send it to.
     */
    @Override
    public void handleOnInterceptUrlOfIPC(String json) {
        // The request is only logged and goes nowhere else.
        NgWebviewLog.e(TAG, "no SDK instance for: " + json);
    }

    /**
     * An Alipay H5 payment without a return page: the SDK learns its result code.
     */
    @Override
    public void handleOnPayResult(H5PayResultModel result) {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("methodId", "payResult");
            reqData.put("resultCode", result.getResultCode());
            // Uses the last config, which close keeps, so a result that arrives after the page
            // closed still carries its context.
            reqData.put("webviewCtx", config == null ? "" : config.getWebviewCtx());
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "handleOnPayResult JSONException: " + e.getMessage());
        }
        notifyNative(reqData);
    }

    @Override
    public void handleOnEvaluateJavascript(String method, String params) {
        NgWebviewLog.d(TAG, "page ran " + method + "(" + params + ")");
    }
}
