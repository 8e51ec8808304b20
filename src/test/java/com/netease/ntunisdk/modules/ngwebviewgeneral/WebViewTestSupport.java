/*
 * Starts the SDK layer on a resumed MessiahNativeActivity with RecordingChannel as its channel,
 * and offers the helpers that the page tests share. start() clears the recorded messages and sets
 * the static controller and activity that every other helper reads, so it must run before them,
 * and finish() ends them. open() goes through ntExtendFunc as a caller would and returns the view
 * that NgWebView then holds. idle() and await() pump the main looper so that posted and
 * cross-thread work is seen.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the SDK layer with a channel that records the extendFunc messages it gets. */
public class WebViewTestSupport {

    /** The channel of the tests: keeps each extendFunc message (ntExtendFunc) and each extendFuncCall. */
    public static class RecordingChannel extends SdkBase {
        /**
         * Both lists are static and synchronized, because messages may arrive from threads other
         * than the test's own. start() clears them, so every test sees only its own messages.
         */
        public static final List<JSONObject> EXTEND = Collections.synchronizedList(new ArrayList<>());
        public static final List<JSONObject> TO_GAME = Collections.synchronizedList(new ArrayList<>());

        public RecordingChannel(Context ctx) {
            super(ctx);
        }

        @Override public void init(OnFinishInitListener listener) { }
        @Override public void login() { }
        @Override public void logout() { }
        @Override public void openManager() { }
        @Override public void checkOrder(OrderInfo orderInfo) { }
        @Override public void upLoadUserInfo() { }
        @Override public String getChannel() { return "recording"; }
        @Override public String getLoginUid() { return ""; }
        @Override public String getLoginSession() { return ""; }
        @Override public String getUniSDKVersion() { return "1"; }

        @Override
        public void extendFunc(String json) {
            // Each message is kept as parsed JSON. A message that does not parse fails the test at
            // the point it was sent.
            EXTEND.add(parse(json));
        }

        @Override
        public void extendFuncCall(String json) {
            TO_GAME.add(parse(json));
        }
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // The raw text is kept as the error message so that the bad JSON shows up in the
            // failure.
            throw new AssertionError(json, e);
        }
    }

    /**
     * These are set by start() and are valid only until finish() destroys the activity.
     */
    public static ActivityController<MessiahNativeActivity> controller;
    public static MessiahNativeActivity activity;

    /** The game's activity, resumed, and the SDK layer started on it with the recording channel. */
    public static Activity start() throws Exception {
        RecordingChannel.EXTEND.clear();
        RecordingChannel.TO_GAME.clear();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        activity = controller.get();
        SdkMgr.init(activity, new JSONObject().put("channel", RecordingChannel.class.getName())
                .put("JF_GAMEID", "g66").put("APP_CHANNEL", "huawei"));
        return activity;
    }

    /** Ends the activity, which closes its page (the module outlives a test). */
    public static void finish() {
        // The lifecycle calls are skipped when the activity is already destroyed.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens a page as ToUni does: NGWebViewOpenURL through ntExtendFunc, with extra settings. */
    public static UniWebView open(String url, String ctx, String... extra) throws Exception {
        // isFloatView defaults to "1". The extra arguments are name/value pairs put afterwards, so
        // they override that default, e.g. "isFloatView", "0". An odd count throws when the last
        // name has no value.
        JSONObject req = new JSONObject().put("methodId", "NGWebViewOpenURL").put("URLString", url)
                .put("isFloatView", "1").put("webviewCtx", ctx).put("scriptVersion", "1.0.1");
        for (int i = 0; i < extra.length; i += 2) {
            req.put(extra[i], extra[i + 1]);
        }
        SdkMgr.getInst().ntExtendFunc(req.toString());
        idle();
        // This returns the view of the latest open, so a second open in one test replaces the view
        // that the helpers act on.
        return NgWebView.getInst().getWebView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (work of other threads posts to it); fails after 10 s. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // The deadline is 10000 ms. The condition is checked before each idle, so a condition that
        // already holds returns at once. The 20 ms sleeps give other threads time to post their
        // work.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Answers the permission request that the activity was last asked, with one result for all. */
    public static String[] answerPermissions(int grant) {
        // A permission request must already have been made, or req is null and this throws.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[req.requestedPermissions.length];
        Arrays.fill(grants, grant);
        // as the system answers: through the activity's own dispatch, which also ends the request
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // The answer goes through the activity's own dispatch, as a system answer would, with
        // every permission given the same result.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, req.requestCode), ClassParameter.from(Intent.class, data));
        return req.requestedPermissions;
    }

    public static ShadowWebView web(UniWebView view) {
        return shadowOf(view);
    }

    public static WebViewClient client(UniWebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /** The last message to the SDK with this methodId, or null. */
    public static JSONObject lastExtend(String methodId) {
        // The scan runs from the end, so the latest match wins. optString yields an empty string
        // for a message without a methodId, so such a message is skipped without throwing.
        for (int i = RecordingChannel.EXTEND.size() - 1; i >= 0; i--) {
            if (methodId.equals(RecordingChannel.EXTEND.get(i).optString("methodId"))) {
                return RecordingChannel.EXTEND.get(i);
            }
        }
        return null;
    }
}
