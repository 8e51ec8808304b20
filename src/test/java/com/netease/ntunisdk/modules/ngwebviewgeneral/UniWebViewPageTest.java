/*
 * Drives a UniWebView the way its page would, without loading real pages: open() asks the SDK for
 * a page, then each test calls the view's WebViewClient, WebChromeClient, long-click and download
 * listeners by hand. Each test then checks what came out: the last script the view evaluated, the
 * next intent the activity started, toasts, dialogs, and the messages that RecordingChannel kept.
 * setUp gives each test a fresh stub server, activity and SDK, and tearDown ends them in reverse
 * order. Work that finishes on other threads, such as uploads, image saves and fetched scripts, is
 * awaited by pumping the main looper until the expected state appears.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static com.netease.ntunisdk.modules.ngwebviewgeneral.WebViewTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StubServer;

/** The page jobs: the URLs a page opens, uploads, long-press save, file chooser and downloads. */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewPageTest {
    private static final String PAGE = "https://localhost/page";

    /**
     * The stub server starts before the activity and SDK. mPickImgByHtml is a static field of
     * UniWebView, so a value set by an earlier test in the same JVM would otherwise carry over.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UniWebView.mPickImgByHtml = false;
        start();
    }

    @After
    public void tearDown() {
        finish();
        StubServer.stop();
    }

    /**
     * This returns true when UniWebView dealt with the URL itself and false when the WebView
     * should load it, which is the main signal the tests check.
     */
    private static boolean go(UniWebView view, String url) {
        return client(view).shouldOverrideUrlLoading(view, url);
    }

    /**
     * Each call takes one intent off the shadow activity's queue and returns null once it is
     * empty. A test therefore reads it once for each launch it expects.
     */
    private static Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * This is overwritten by every new script the view evaluates, so each check follows straight
     * after the step that should run the script.
     */
    private static String js(UniWebView view) {
        return web(view).getLastEvaluatedJavascript();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Produces a blank 40x30 bitmap compressed as JPEG at quality 90. These are real JPEG bytes,
     * so code that decodes, uploads or saves images gets valid input.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Registers the package with the shadow package manager, so that a lookup by package name
     * finds it installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Makes this exact intent resolve to an activity of pkg, so that a query for a handler of that
     * intent finds one.
     */
    private static void handler(Intent intent, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void uniwebCallsReachCallbackAndSdk() throws Exception {
        UniWebView view = open(PAGE, "TO_UNI_LOGIN");
        assertTrue(go(view, "uniweb://" + enc("{\"func\":\"getNetworkType\",\"callback\":\"netCb\"}")));
        // js(view) reads like javascript:netCb({...}). Cutting off the prefix and the final ")"
        // leaves the JSON answer, which has errno 0 and a non-empty data.result.
        JSONObject answer = new JSONObject(js(view).substring("javascript:netCb(".length(), js(view).length() - 1));
        assertEquals(0, answer.getInt("errno"));
        assertFalse(answer.getJSONObject("data").getString("result").isEmpty());
        // loginDone goes to the SDK as an extendFunc message tagged with the webviewCtx that the
        // page was opened with.
        assertTrue(go(view, "uniweb://" + enc("{\"func\":\"loginDone\",\"loginDone_code\":0}")));
        assertEquals("TO_UNI_LOGIN", lastExtend("loginDone").getString("webviewCtx"));
        // A body that is not JSON is still consumed and is never loaded.
        assertTrue(go(view, "uniweb://not json"));
        // This body is not valid percent-encoding because of the bare "5%", yet it is still read
        // as JSON and the value reaches the SDK unchanged.
        assertTrue(go(view, "uniweb://{\"func\":\"loginDone\",\"rate\":\"5%\"}"));
        assertEquals("5%", lastExtend("loginDone").getString("rate"));
        assertTrue(go(view, "idvurl://verify?x=1"));
        assertEquals("idvurl://verify?x=1", lastExtend("interceptUrl").getString("params"));
        assertFalse(go(view, "https://localhost/next"));
    }

    @Test
    public void csaUrlsOfGmbridgePage() throws Exception {
        // Only a gmbridge page (isGmbridge "1") treats /csa/ paths as commands. The
        // gmbridgeVersion setting reappears in the info answer.
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1", "gmbridgeVersion", "2");
        assertTrue(go(view, "https://localhost/csa/info?callback=infoCb"));
        // The typeof guard stops the call from throwing when the page defines no such function.
        // The answer is passed as a quoted JSON string.
        assertTrue(js(view), js(view).startsWith("javascript:typeof infoCb !== 'undefined' && infoCb(\"{"));
        // The quotes are escaped twice: once inside the JSON and once inside the JavaScript string
        // literal around it.
        assertTrue(js(view), js(view).contains("gmbridge_version\\\":\\\"2"));
        assertTrue(go(view, "https://localhost/csa/set_window_size?width=300&height=200"));
        // open() makes a float view, so the width is applied to the window of the latest dialog.
        assertEquals(300, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        assertTrue(go(view, "https://localhost/csa/set_screen_orientation?orientation=1"));
        // In a float view the orientation request is consumed but the activity's orientation stays
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // play_video starts a viewer intent whose data is the link and whose type is video/mp4.
        // market starts an intent whose data is its url parameter.
        assertTrue(go(view, "https://localhost/csa/play_video?link=" + enc("https://localhost/v.mp4")));
        Intent video = started();
        assertEquals("video/mp4", video.getType());
        assertEquals("https://localhost/v.mp4", video.getDataString());
        assertTrue(go(view, "https://localhost/csa/market?url=" + enc("market://details?id=com.x")));
        assertEquals("market://details?id=com.x", started().getDataString());
        assertFalse(go(view, "https://localhost/other"));
    }

    @Test
    public void screenOrientationOfFullPage() throws Exception {
        // The extra "isFloatView" "0" replaces the "1" that open() puts first, which makes this a
        // full page.
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1", "isFloatView", "0");
        // On a full page set_window_size is not handled, so the URL falls through to loading.
        assertFalse(go(view, "https://localhost/csa/set_window_size?width=300&height=200"));
        // orientation 1 gives sensor portrait and 2 gives sensor landscape.
        assertTrue(go(view, "https://localhost/csa/set_screen_orientation?orientation=1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(go(view, "https://localhost/csa/set_screen_orientation?orientation=2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // With no value, or a value such as "up" that is not a number, the request is still
        // consumed and the last orientation, landscape, stays.
        assertTrue(go(view, "https://localhost/csa/set_screen_orientation"));
        assertTrue(go(view, "https://localhost/csa/set_screen_orientation?orientation=up"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void uploadChosenImageAndCancel() throws Exception {
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1");
        assertTrue(go(view, "https://localhost/csa/upload/image?callback=up"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertArrayEquals(new String[]{"image/*"}, chooser.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        File img = new File(activity.getCacheDir(), "chosen.jpg");
        try (OutputStream out = new FileOutputStream(img)) {
            out.write(jpeg());
        }
        // The page is told "uploading" at once, while the result arrives. After the background
        // work ends, the page gets a 16 hex-digit id.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        assertEquals("javascript:typeof up !== 'undefined' && up(\"uploading\")", js(view));
        await(() -> js(view).matches(".*up\\(\"[0-9a-f]{16}\"\\)"));
        // a picture that cannot be read is a cancel
        assertTrue(go(view, "https://localhost/csa/upload/image?callback=up"));
        // This file is never written, so reading it fails and the page gets "cancel".
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg"))));
        await(() -> js(view).endsWith("up(\"cancel\")"));
    }

    /** Picks the camera item, grants what it asks (returned) and takes the photo. */
    private static String takePhoto() throws Exception {
        // Item 1 of the latest alert dialog is the camera entry. Clicking it leads to a permission
        // request before any capture intent is started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Only the first permission requested is returned, and callers check that it is CAMERA.
        String asked = answerPermissions(PackageManager.PERMISSION_GRANTED)[0];
        Intent capture = started();
        // The capture intent carries its target content URI in the "output" extra. Its last path
        // segment names the file under cache/ngwebview.
        Uri output = capture.getParcelableExtra("output");
        // the camera writes the file behind the content URI that it was given
        try (OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "ngwebview/" + output.getLastPathSegment()))) {
            out.write(jpeg());
        }
        // The result has no data intent, so the photo can only come from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return asked;
    }

    @Test
    public void uploadCapturedImageAfterCameraPermission() throws Exception {
        // showCamera "1" adds the camera entry. A camera app is registered so that the
        // IMAGE_CAPTURE intent resolves.
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1", "showCamera", "1");
        handler(new Intent("android.media.action.IMAGE_CAPTURE"), "camera.app");
        assertTrue(go(view, "https://localhost/csa/upload/image?callback=cam"));
        assertEquals(Manifest.permission.CAMERA, takePhoto());
        await(() -> js(view).matches(".*cam\\(\"[0-9a-f]{16}\"\\)"));
    }

    @Test
    public void gmbridgeExtendTicketAndNeteaseMethod() throws Exception {
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1");
        // The path after gm//extend/ names the method, so "share" reaches the game as methodId
        // "gmshare". A JSON params value is merged into the message's top level.
        assertTrue(go(view, "https://localhost/gm//extend/share?params=" + enc("{\"a\":1}")));
        JSONObject toGame = RecordingChannel.TO_GAME.get(0);
        assertEquals("gmshare", toGame.getString("methodId"));
        assertEquals(1, toGame.getInt("a"));
        assertEquals("GM", toGame.getString("webviewCtx"));
        // A params value that is not JSON is kept as a string, and the other query parameters,
        // such as b, are copied in beside it.
        assertTrue(go(view, "https://localhost/gm//extend/share?params=x&b=2"));
        toGame = RecordingChannel.TO_GAME.get(1);
        assertEquals("gmshare x 2", toGame.getString("methodId") + " " + toGame.getString("params") + " " + toGame.getString("b"));
        // Without any query nothing is sent, so the count stays at 2.
        assertTrue(go(view, "https://localhost/gm//extend/share"));
        assertEquals(2, RecordingChannel.TO_GAME.size());
        // getUserTicket goes to the SDK with source "gmbridge". Its callback name is kept in the
        // static getUserTicketCallbackFunc.
        assertTrue(go(view, "https://localhost/gm/getUserTicket?callback=tk"));
        assertEquals("gmbridge", lastExtend("getUserTicket").getString("source"));
        assertEquals("tk", UniWebView.getUserTicketCallbackFunc);
        // callNeteaseMethod sends the named method and keeps its callback per method. Without a
        // callback, nothing is sent at all.
        assertTrue(go(view, "https://localhost/gm/callNeteaseMethod?method=m1&callback=c1"));
        assertNotNull(lastExtend("m1"));
        assertEquals("c1", UniWebView.getJScallback("m1"));
        assertTrue(go(view, "https://localhost/gm/callNeteaseMethod?method=m2"));
        assertNull(lastExtend("m2"));
    }

    @Test
    public void payAndOtherAppSchemes() throws Exception {
        UniWebView view = open(PAGE, "C");
        String wx = new String(new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'}) + "prepayid=1";
        // canGoBack is set so that a pay link to an app that is not installed can be seen to both
        // show a toast and step back once.
        web(view).setCanGoBack(true);
        assertTrue(go(view, wx));
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, web(view).getGoBackInvocations());
        // This app is found by package name, so installing the package is enough to start an
        // intent carrying the full link.
        install("com.tencent.mm");
        assertTrue(go(view, wx));
        assertEquals(wx, started().getDataString());
        // This app is found by resolving a VIEW intent, so installing a package would not help.
        // Without a handler, only a toast is shown and nothing starts.
        String ali = "alipays://platformapi/startApp?appId=1";
        assertTrue(go(view, ali));
        assertEquals("Alipay is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        handler(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), "alipay.app");
        assertTrue(go(view, ali));
        assertEquals(ali, started().getDataString());
        assertTrue(go(view, "intent://localhost/x#Intent;scheme=https;S.browser_fallback_url="
                + enc("https://localhost/fallback") + ";end"));
        assertEquals("https://localhost/fallback", web(view).getLastLoadedUrl());
        // mailto is handed out as it is. A .pdf URL on a page without hasPdfView loads normally.
        assertTrue(go(view, "mailto:a@localhost"));
        assertEquals("mailto:a@localhost", started().getDataString());
        assertFalse(go(view, "https://localhost/doc.pdf"));
    }

    @Test
    public void pdfAndCcApp() throws Exception {
        UniWebView view = open(PAGE, "GM", "isGmbridge", "1", "hasPdfView", "1");
        assertFalse(go(view, "cc://room/1"));
        install("com.netease.cc");
        assertTrue(go(view, "https://localhost/x?action=cc://room/2"));
        assertEquals("cc://room/2", started().getDataString());
        // On a plain page with hasPdfView "1", a .pdf URL opens outside the view as
        // application/pdf.
        UniWebView plain = open(PAGE, "C", "hasPdfView", "1");
        assertTrue(go(plain, "https://localhost/doc.pdf"));
        assertEquals("application/pdf", started().getType());
    }

    @Test
    public void alipayH5PayIsInterceptedAndUnpaid() throws Exception {
        UniWebView view = open(PAGE, "TO_UNI_PAY");
        // A cashier URL that carries a return_url is consumed, and the view later loads the
        // return_url.
        assertTrue(go(view, "https://mclient.alipay.com/cashier?return_url=" + enc("https://localhost/done")));
        await(() -> "https://localhost/done".equals(web(view).getLastLoadedUrl()));
        // Without a return_url, the SDK is instead told payResult with resultCode "4000" inside
        // reqData.
        assertTrue(go(view, "https://mclient.alipay.com/cashier?order=1"));
        await(() -> lastExtend("ngwebview_notify_native") != null);
        JSONObject req = lastExtend("ngwebview_notify_native").getJSONObject("reqData");
        assertEquals("payResult", req.getString("methodId"));
        assertEquals("4000", req.getString("resultCode"));
    }

    @Test
    public void scrollPositionIsKeptPerPage() throws Exception {
        UniWebView view = open(PAGE, "C");
        // The page start marks PAGE as the current page. Leaving it records scrollY 120 for PAGE,
        // and finishing PAGE again restores that value, even though the view was scrolled back to
        // 0.
        client(view).onPageStarted(view, PAGE, null);
        view.scrollTo(0, 120);
        assertFalse(go(view, "https://localhost/second"));
        view.scrollTo(0, 0);
        client(view).onPageFinished(view, PAGE);
        assertEquals(120, view.getScrollY());
    }

    private static void confirmSave(UniWebView view, String image) {
        // Only a hit of type 5 leads to the save dialog. The dialog's buttons are then reached by
        // position: the content root, then its first child, then that child's second child, which
        // is the button row, then the second button in the row. A change to the dialog layout
        // breaks this path.
        web(view).setHitTestResult(ShadowWebView.createHitTestResult(5, image));
        assertTrue(web(view).getOnLongClickListener().onLongClick(view));
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
    }

    @Test
    public void longPressSavesImage() throws Exception {
        UniWebView view = open(PAGE, "C");
        // A long press on a type 7 hit is not consumed.
        web(view).setHitTestResult(ShadowWebView.createHitTestResult(7, "https://localhost/link"));
        assertFalse(web(view).getOnLongClickListener().onLongClick(view));
        confirmSave(view, "data:image/jpeg;base64," + Base64.encodeToString(jpeg(), Base64.NO_WRAP));
        // Denying the storage permission ends the save with a failure toast.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        await(() -> "The image could not be saved.".equals(ShadowToast.getTextOfLatestToast()));
        // With the permission granted up front, the second save asks nothing and writes one file
        // into the ngwebview external files directory.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        confirmSave(view, "data:image/jpeg;base64," + Base64.encodeToString(jpeg(), Base64.NO_WRAP));
        await(() -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
        File dir = activity.getExternalFilesDir("ngwebview");
        assertEquals(1, dir.listFiles().length);
        HttpServer images = serve("/a.jpg", jpeg());
        try {
            // An http image is fetched from the local server, saved beside the first file, and
            // makes two.
            confirmSave(view, "http://localhost:" + images.getAddress().getPort() + "/a.jpg");
            await(() -> dir.listFiles().length == 2);
        } finally {
            images.stop(0);
        }
    }

    /** A plain web server on this machine for what a page links to. */
    private static HttpServer serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back with
        // getAddress().getPort(). Each request gets status 200 with the exact body length, and the
        // caller must stop the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void customScriptRunsWhenPageFinishes() throws Exception {
        // Inline script text runs as it is once the page finishes.
        UniWebView view = open(PAGE, "C", "customJS", "window.a=1");
        client(view).onPageFinished(view, PAGE);
        assertEquals("window.a=1", js(view));
        File local = new File(activity.getCacheDir(), "c.js");
        try (OutputStream out = new FileOutputStream(local)) {
            out.write("window.b=2".getBytes("UTF-8"));
        }
        // A path to an existing file runs the file's content.
        view = open(PAGE, "C", "customJS", local.getPath());
        client(view).onPageFinished(view, PAGE);
        assertEquals("window.b=2", js(view));
        HttpServer scripts = serve("/c.js", "window.c=3".getBytes("UTF-8"));
        try {
            UniWebView remote = open(PAGE, "C", "customJS", "http://localhost:" + scripts.getAddress().getPort() + "/c.js");
            client(remote).onPageFinished(remote, PAGE);
            // A script fetched over http runs once it arrives, with a trailing newline added to
            // its text.
            await(() -> "window.c=3\n".equals(js(remote)));
        } finally {
            scripts.stop(0);
        }
    }

    /**
     * Minimal file chooser parameters with one accept type and a chosen mode. Capture is off, and
     * the title, hint and intent are null.
     */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        final String type;
        final int mode;

        Chooser(String type, int mode) {
            this.type = type;
            this.mode = mode;
        }

        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return new String[]{type}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    private static List<Object> choose(UniWebView view, String type, int mode) {
        List<Object> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = uris -> got.add(uris == null ? "none" : uris.length + ":" + uris[0]);
        assertTrue(web(view).getWebChromeClient().onShowFileChooser(view, cb, new Chooser(type, mode)));
        return got;
    }

    @Test
    public void fileChooserResults() throws Exception {
        UniWebView view = open(PAGE, "C");
        Uri a = Uri.parse("content://docs/a");
        List<Object> got = choose(view, "image/*", WebChromeClient.FileChooserParams.MODE_OPEN);
        Intent req = started();
        shadowOf(activity).receiveResult(req, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals("[1:content://docs/a]", got.toString());
        got = choose(view, "*/*", WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        req = started();
        // MODE_OPEN_MULTIPLE sets EXTRA_ALLOW_MULTIPLE. A ClipData of two items is then reported
        // as two URIs, with a first.
        assertTrue(req.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent two = new Intent();
        two.setClipData(new ClipData("f", new String[]{"*/*"}, new ClipData.Item(a)));
        two.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/b")));
        shadowOf(activity).receiveResult(req, Activity.RESULT_OK, two);
        assertEquals("[2:content://docs/a]", got.toString());
        got = choose(view, "*/*", WebChromeClient.FileChooserParams.MODE_OPEN);
        // A cancelled pick reports null, which the callback records as none.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("[none]", got.toString());
    }

    @Test
    public void imagePickerCameraAndFaceVerifyVideo() throws Exception {
        // The page URL begins with customFaceVerifyUrl, which makes this a face-verify page.
        UniWebView view = open("https://localhost/face/1", "C", "showCamera", "1",
                "customFaceVerifyUrl", "https://localhost/face");
        List<Object> got = choose(view, "image/*", WebChromeClient.FileChooserParams.MODE_OPEN);
        // Dismissing the image chooser dialog without picking still answers the page, with null,
        // once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertEquals("[none]", got.toString());
        // the camera item: the photo taken is handed to the page as a content URI (325)
        handler(new Intent("android.media.action.IMAGE_CAPTURE"), "camera.app");
        got = choose(view, "image/*", WebChromeClient.FileChooserParams.MODE_OPEN);
        takePhoto();
        assertTrue(got.toString(), got.toString().startsWith("[1:content://com.netease.messiah.fileprovider/"));
        got = choose(view, "video/*", WebChromeClient.FileChooserParams.MODE_OPEN);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Intent record = started();
        assertEquals("android.media.action.VIDEO_CAPTURE", record.getAction());
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://v/1")));
        assertEquals("[1:content://v/1]", got.toString());
    }

    @Test
    public void downloadOpensOutside() throws Exception {
        UniWebView view = open(PAGE, "C");
        // The download's URL is handed to another app as a browsable intent whose data is that
        // URL. Its mimetype and length do not stop this.
        web(view).getDownloadListener().onDownloadStart("https://localhost/a.apk", "ua", "", "application/zip", 9);
        Intent intent = started();
        assertEquals("https://localhost/a.apk", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
