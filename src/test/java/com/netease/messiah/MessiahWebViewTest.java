/*
 * Robolectric tests that drive MessiahWebView through its static engine-facing calls for web view
 * 0. They check the WebView, its dialog and back button, and what reaches the engine. The checks
 * expect engine calls to take effect once idle() has run the main looper's queued tasks, so each
 * step is followed by idle(). Calls into the engine show up as printed lines, which EngineOut
 * gathers for each test and the tests search with contains.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.netease.game.MessiahNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MessiahWebViewTest {
    private EngineOut engine;
    private MessiahNativeActivity activity;

    @Before
    public void setUp() {
        // Capture starts before the activity is built, so all of this test's engine lines are
        // gathered.
        engine = EngineOut.capture();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this, later tests would keep printing into this test's buffer.
        engine.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and shows the web view as the engine does; returns its WebView. */
    private static WebView show() {
        MessiahWebView.createWebView("GameUA/1");
        MessiahWebView.setWebViewRect(0, 10, 20, 2400, 1080);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the dialog's R.id.layout container.
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(0);
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers every WebResourceRequest method with the parsed Uri, which fits
        // getUrl, the only method the client under test is expected to call.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    @Test
    public void engineSetsTheBackground() {
        WebView web = show();
        MessiahWebView.setBackgroundColor(0, 0xFF112233);
        idle();
        assertEquals(0xFF112233, shadowOf(web).getBackgroundColor());
        MessiahWebView.setBackgroundTransparent(0);
        idle();
        // setBackgroundTransparent overrides the color that was set before.
        assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
    }

    @Test
    public void engineDrivesTheWebView() {
        WebView web = show();
        // The user agent passed to createWebView ends the WebView's user agent, after "; ".
        assertTrue(web.getSettings().getUserAgentString().endsWith("; GameUA/1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button back = dialog.findViewById(R.id.button);
        assertEquals(View.GONE, back.getVisibility());
        MessiahWebView.setBackButtonVisible(0, true);
        MessiahWebView.setOpacityWebView(0, 0.5f);
        MessiahWebView.loadUrl(0, "https://localhost/a", true);
        idle();
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(200, back.getLayoutParams().width);
        assertEquals(132, back.getLayoutParams().height);
        // Opacity 0.5 shows as alpha 0x7F, which is 127 of 255, over white.
        assertEquals(0x7FFFFFFF, shadowOf(web).getBackgroundColor());
        assertEquals("https://localhost/a", shadowOf(web).getLastLoadedUrl());
        // The true flag of loadUrl gives LOAD_NO_CACHE, and the false flag below gives
        // LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

        MessiahWebView.loadUrl(0, "https://localhost/b", false);
        idle();
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        MessiahWebView.loadHTMLString(0, "<p>hi</p>", "https://localhost/");
        idle();
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        MessiahWebView.loadFile(0, "file:///android_asset/page.html");
        idle();
        assertEquals("file:///android_asset/page.html", shadowOf(web).getLastLoadedUrl());
        MessiahWebView.evaluateJS(0, "f(1)");
        MessiahWebView.syncCookie(0, "sid", "42", "localhost", "/");
        idle();
        // evaluateJS shows up as a load of the script as a javascript: URL.
        assertEquals("javascript:f(1)", shadowOf(web).getLastLoadedUrl());
        // syncCookie sets name=value for the domain in the shared CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("localhost").contains("sid=42"));

        back.performClick();
        // Each back click tells the engine, in a didFinishLoading line, whether the WebView can go
        // back.
        assertTrue(engine.text().contains("didFinishLoading(0, WebView:canGoBack:false)"));
        // A touch on the WebView is expected at the engine's onTouch and a touch on the dialog at
        // its onTouchExt, with the coordinates as floats.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5f, 6f, 0));
        assertTrue(engine.text().contains("engine: onTouch(0, 0, 10.0, 20.0)"));
        assertTrue(engine.text().contains("engine: onTouchExt(2, 0, 5.0, 6.0)"));
        shadowOf(web).setCanGoBack(true);
        assertTrue(MessiahWebView.canGoBack(0));
        back.performClick();
        assertTrue(engine.text().contains("didFinishLoading(0, WebView:canGoBack:true)"));
        MessiahWebView.goBack(0);
        MessiahWebView.goForward(0);
        MessiahWebView.reload(0);
        MessiahWebView.stopLoading(0);
        idle();
        // After the back click and the four navigation calls, exactly one goBack and one reload
        // have reached the WebView.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The shadow was only told that it can go back, so forward stays false.
        assertFalse(MessiahWebView.canGoForward(0));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // removeWebView hides the dialog and destroys the WebView, and afterwards canGoBack(0) is
        // false.
        MessiahWebView.removeWebView(0);
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertFalse(MessiahWebView.canGoBack(0));
        // a web view made again after the removal shows again
        assertNotSame(web, show());
    }

    @Test
    public void pageUrlsGoToTheEngineByTheirScheme() {
        WebView web = show();
        WebViewClient client = shadowOf(web).getWebViewClient();
        MessiahWebView.setJavascriptInterfaceScheme(0, "game");
        idle();
        assertTrue(client.shouldOverrideUrlLoading(web, request("game://buy?item=1")));
        idle();
        assertTrue(engine.text().contains("engine: onJsCallback(0, game://buy?item=1)"));
        assertFalse(engine.text().contains("shouldStartLoading(0, game:"));
        // Other non-web schemes are consumed too, after the engine is asked through
        // shouldStartLoading, which answers false here.
        assertTrue(client.shouldOverrideUrlLoading(web, request("market://details?id=1")));
        assertTrue(engine.text().contains("shouldStartLoading(0, market://details?id=1) -> false"));
        // https and file URLs load in the WebView, and file URLs are not even reported to the
        // engine.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://localhost/next")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("file:///sdcard/a.html")));
        assertFalse(engine.text().contains("file:///sdcard"));

        ((JsObject) shadowOf(web).getJavascriptInterface("$CallbackInterface")).onJsCallback("from page");
        client.onPageFinished(web, "https://localhost/next");
        client.onReceivedError(web, -2, "offline", "https://localhost/gone");
        idle();
        // The page's $CallbackInterface call, the page finish and the load error reach the engine
        // as onJsCallback, didFinishLoading and didFailLoading.
        assertTrue(engine.text().contains("engine: onJsCallback(0, from page)"));
        assertTrue(engine.text().contains("engine: didFinishLoading(0, https://localhost/next)"));
        assertTrue(engine.text().contains("engine: didFailLoading(0, https://localhost/gone)"));

        // once released, the engine is asked nothing and hears nothing
        MessiahWebView.setVisible(0, false, true);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once released, the client lets the market URL load and forwards neither page events nor
        // touch events.
        assertFalse(client.shouldOverrideUrlLoading(web, request("market://after")));
        client.onPageFinished(web, "https://localhost/after");
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7f, 8f, 0));
        idle();
        assertFalse(engine.text().contains("onTouchExt"));
        assertFalse(engine.text().contains("after"));
    }

    @Test
    public void fileChooserAnswersOncePerRequest() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "Camera";
        // A camera activity that resolves makes the chooser offer a capture intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(camera, info);
        WebView web = show();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(36865, chooser.requestCode);
        // The capture intent is the chooser's first initial intent, and its output Uri is a
        // content Uri.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri captureUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", captureUri.getScheme());
        // RESULT_OK without data means the camera wrote to the capture Uri, so the callback gets
        // that Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {captureUri}, got[0]);

        got[0] = null;
        // A second result for the same request finds no waiting callback, so got stays null.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNull(got[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Uri picked = Uri.parse("content://media/external/images/1");
        // A result with a data Uri answers with the picked file instead of the capture Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);
        // a camera that answers with an Intent without a Uri wrote the capture Uri
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[] {captureUri}, got[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Cancel answers with an empty array, not null.
        assertEquals(0, got[0].length);
    }

    @Test
    public void shouldStartLoadingWorkerCountsDownOnFailure() {
        MessiahWebView saved = MessiahWebView.instance;
        // Clearing the static instance makes the worker fail, and finally restores it for later
        // tests.
        MessiahWebView.instance = null;
        boolean[] result = {true};
        CountDownLatch done = new CountDownLatch(1);
        try {
            new ShouldStartLoadingWorker(done, result, 0, "https://localhost/").run();
        } finally {
            MessiahWebView.instance = saved;
        }
        // Even on failure the latch reaches 0, so a waiting thread is let go, and result keeps its
        // first value, true.
        assertEquals(0, done.getCount());
        assertTrue(result[0]);
    }
}
