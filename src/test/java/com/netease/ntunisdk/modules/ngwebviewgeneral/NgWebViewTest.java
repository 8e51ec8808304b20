/*
 * Tests the webview module by opening a UniWebView through WebViewTestSupport and inspecting it
 * with Robolectric's WebView shadow. Each test checks one behaviour against what the page and the
 * game receive: the user agent and bridge script, back handling, script calls, screen lock
 * notices, the error view, and permission prompts. setUp calls start() and tearDown calls
 * finish(), so each test has its own open and close around it.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static com.netease.ntunisdk.modules.ngwebviewgeneral.WebViewTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The module's jobs: open from NGWebViewOpenURL, back notice, scripts, page notices, errors, permissions. */
@RunWith(RobolectricTestRunner.class)
public class NgWebViewTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        finish();
    }

    @Test
    public void openUrlLoadsPageWithUserAgentAndBridge() throws Exception {
        // The extra key and value are passed with the open request. The additionalUserAgent value
        // is appended to the user agent after the module's own tags.
        UniWebView view = open("https://localhost/login?x=1", "TO_UNI_LOGIN", "additionalUserAgent", "rate/100%");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://localhost/login?x=1", web(view).getLastLoadedUrl());
        String ua = view.getSettings().getUserAgentString();
        assertTrue(ua, ua.contains(";kyc/h5face;kyc/2.0 uniweb/g66 uniweb-apk-version/"));
        assertTrue(ua, ua.endsWith("uniweb-script-version/1.0.1 uniweb-channel/huawei rate/100%"));
        // a secure page takes plain-http images but no plain-http scripts
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        // Page start injects the postMsgToNative bridge script.
        client(view).onPageStarted(view, "https://localhost/login?x=1", null);
        assertTrue(web(view).getLastEvaluatedJavascript().contains("window.postMsgToNative = function"));
        // when it finishes, a page with a resize handler is told the view's size
        client(view).onPageFinished(view, "https://localhost/login?x=1");
        // Page finish first asks only for the handler's type. The resize call follows only if that
        // callback answers with the JSON-quoted "function".
        assertEquals("typeof window.ngwebviewResizeEnd", web(view).getLastEvaluatedJavascript());
        web(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        assertTrue(web(view).getLastEvaluatedJavascript().startsWith("window.ngwebviewResizeEnd("));
    }

    @Test
    public void openWithoutUrlOpensNothing() throws Exception {
        // An empty URL opens no view and sends no NGWebViewOpenURL answer to the game.
        assertNull(open("", "TO_UNI_LOGIN"));
        assertNull(lastExtend("NGWebViewOpenURL"));
        // not a request of the module: it goes on to the channel
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"other\"}");
        // A methodId that the module does not handle is passed on to the channel.
        assertNotNull(lastExtend("other"));
    }

    @Test
    public void backGoesBackThenClosesAndNotifies() throws Exception {
        UniWebView view = open("https://localhost/pay", "TO_UNI_PAY");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the page can go back, back moves back in history and does not close or notify.
        web(view).setCanGoBack(true);
        dialog.onBackPressed();
        assertEquals(1, web(view).getGoBackInvocations());
        assertNull(lastExtend("ngwebview_notify_native"));
        web(view).setCanGoBack(false);
        // Without history, back closes the dialog, clears NgWebView's view and tells the game why
        // and in which context.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertNull(NgWebView.getInst().getWebView());
        JSONObject req = lastExtend("ngwebview_notify_native").getJSONObject("reqData");
        assertEquals("closeWebView", req.getString("methodId"));
        assertEquals("onBackPressed", req.getString("closeSource"));
        assertEquals("TO_UNI_PAY", req.getString("webviewCtx"));
    }

    @Test
    public void evaluateJavascriptAndNativeNotify() throws Exception {
        UniWebView view = open("https://localhost/a", "C");
        // The function name and arguments are joined as javascript:name(args). Empty arguments
        // give name(), and an empty name evaluates nothing, so the last script stays the same.
        view.evaluateJavascript("onLogin", "1,'a'");
        assertEquals("javascript:onLogin(1,'a')", web(view).getLastEvaluatedJavascript());
        view.evaluateJavascript("onReady", "");
        assertEquals("javascript:onReady()", web(view).getLastEvaluatedJavascript());
        view.evaluateJavascript("", "1");
        assertEquals("javascript:onReady()", web(view).getLastEvaluatedJavascript());
        // The notice JSON is passed to window.handleNativeNotify only if the page defines it.
        view.handleNativeNotify("{\"name\": \"x\"}");
        assertEquals("javascript:window.handleNativeNotify&&window.handleNativeNotify({\"name\": \"x\"})",
                web(view).getLastEvaluatedJavascript());
    }

    @Test
    public void activityStopAndResumeAreTold() throws Exception {
        UniWebView view = open("https://localhost/a", "C");
        // Stopping the activity sends onScreenLock to the page, and restarting and resuming sends
        // onScreenUnlock.
        controller.pause().stop();
        assertTrue(web(view).getLastEvaluatedJavascript().endsWith("({\"name\": \"onScreenLock\"})"));
        controller.restart().resume();
        assertTrue(web(view).getLastEvaluatedJavascript().endsWith("({\"name\": \"onScreenUnlock\"})"));
        finish();
        assertNull(NgWebView.getInst().getWebView());
    }

    @Test
    public void failedPageShowsErrorViewThatReloads() throws Exception {
        UniWebView view = open("https://localhost/a", "C");
        // Errors on sub-resources are ignored; only a main-frame error adds the error view.
        client(view).onReceivedError(view, request(false), error());
        assertEquals(0, view.getChildCount());
        client(view).onReceivedError(view, request(true), error());
        View errorView = view.getChildAt(0);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        TextView text = errorView.findViewById(R.id.unisdk_webview_reload_text);
        // The view shows a fixed text instead of the error's description ("host lookup").
        assertEquals("The page could not be loaded.", text.getText().toString());
        ((Button) errorView.findViewById(R.id.unisdk_webview_reload_btn)).performClick();
        // The reload button hides the error view and reloads the page once.
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(1, web(view).getReloadInvocations());
        client(view).onReceivedError(view, request(true), error());
        // A later error shows the same error view again instead of adding a second one.
        assertEquals(1, view.getChildCount());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        view.loadUrl("https://localhost/b");
        // Loading a new URL hides the error view.
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void locationPromptAsksTheActivity() throws Exception {
        UniWebView view = open("https://localhost/map", "C");
        List<Object> invoked = new ArrayList<>();
        GeolocationPermissions.Callback cb = (origin, allow, retain) -> invoked.add(origin + allow + retain);
        // The prompt is forwarded to the activity as a runtime permission request, and the
        // callback runs only if the permission is granted. It then allows the origin without
        // retaining the choice.
        web(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost", cb);
        String[] asked = answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[1]);
        assertTrue(invoked.isEmpty());
        web(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost", cb);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("[https://localhosttruefalse]", invoked.toString());
    }

    @Test
    public void cameraRequestOfPageIsGrantedOrDenied() throws Exception {
        UniWebView view = open("https://localhost/video", "C");
        FakeRequest req = new FakeRequest();
        // The page's video capture request is turned into a CAMERA permission request, and the
        // page is granted or denied according to the answer.
        web(view).getWebChromeClient().onPermissionRequest(req);
        assertEquals(Manifest.permission.CAMERA, answerPermissions(PackageManager.PERMISSION_GRANTED)[0]);
        assertEquals("grant", req.answer);
        FakeRequest denied = new FakeRequest();
        web(view).getWebChromeClient().onPermissionRequest(denied);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("deny", denied.answer);
        // granted before: answered without asking again
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The last requested permission is taken before the call, so it can show that no new
        // request was made.
        FakeRequest again = new FakeRequest();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        web(view).getWebChromeClient().onPermissionRequest(again);
        assertEquals("grant", again.answer);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Records whether the module called grant or deny.
     */
    static class FakeRequest extends PermissionRequest {
        String answer;

        @Override public Uri getOrigin() { return Uri.parse("https://localhost/"); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { answer = "grant"; }
        @Override public void deny() { answer = "deny"; }
    }

    /**
     * Only isForMainFrame differs between calls, which lets a test send both main-frame and
     * sub-resource errors.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://localhost/a"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "host lookup"; }
        };
    }
}
