/*
 * Exercises the engine's Java web view (MessiahWebView, addressed by id 0) and photo picker (the
 * Photo singleton) under Robolectric, answering each activity they start for a result. The web
 * view part finds the dialog and WebView the calls created, calls its WebViewClient and
 * WebChromeClient handlers directly, and prints the resulting state. The photo part opens the
 * picker dialog, presses a button, then answers the pick or capture and afterwards the crop
 * screen. Each answer reads the next activity started for a result, so the order of choose,
 * receiveResult and crop must be kept.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.exifinterface.media.ExifInterface;

import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Photo;
import com.netease.messiah.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the game engine does with its Java side (com.netease.messiah): the web view and the photo
 * picker. The engine stand-in (libGame.so) prints each call back as "engine: ...". Page actions
 * are the web view client's handlers called with the URLs a page would open; the camera, the
 * gallery and the crop screen are answered with a made picture, as those apps would.
 */
public class EngineExample {

  public static void run(Activity activity) throws Exception {
    // the device's camera app
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "camera.app";
    camera.activityInfo.name = "Camera";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    MessiahWebView.createWebView("GameEngine/1.0");
    MessiahWebView.setWebViewRect(0, 0, 0, 1334, 750);
    MessiahWebView.setBackButtonVisible(0, true);
    MessiahWebView.setJavascriptInterfaceScheme(0, "game");
    MessiahWebView.loadUrl(0, "https://localhost/notice.html", true);
    // Runs the UI work the calls posted, so the dialog exists before getLatestDialog is read.
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The WebView is the first child of the dialog's R.id.layout group. Its client is read from
    // the shadow so the handlers can be called as a page load would call them.
    WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(0);
    WebViewClient client = shadowOf(web).getWebViewClient();
    System.out.println("engine example: web view shown " + dialog.isShowing() + ", user agent "
        + web.getSettings().getUserAgentString() + ", loaded " + shadowOf(web).getLastLoadedUrl());
    // shouldOverrideUrlLoading returns true when the client keeps the URL from loading in the web
    // view, so the three lines show how each scheme is routed.
    System.out.println("engine example: page opens game://buy?item=1, blocked: "
        + client.shouldOverrideUrlLoading(web, request("game://buy?item=1")));
    System.out.println("engine example: page opens market://details?id=1, blocked: "
        + client.shouldOverrideUrlLoading(web, request("market://details?id=1")));
    System.out.println("engine example: page opens https://localhost/next.html, blocked: "
        + client.shouldOverrideUrlLoading(web, request("https://localhost/next.html")));
    client.onPageFinished(web, "https://localhost/next.html");
    // Clicks R.id.button, the button setBackButtonVisible turned on for this view.
    dialog.findViewById(R.id.button).performClick();
    web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
    dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f, 200f, 0));

    MessiahWebView.setOpacityWebView(0, 0.5f);
    MessiahWebView.evaluateJS(0, "onGame('ready')");
    MessiahWebView.syncCookie(0, "sid", "42", "localhost", "/");
    MessiahWebView.loadHTMLString(0, "<p>news</p>", "https://localhost/");
    MessiahWebView.loadFile(0, "file:///android_asset/help.html");
    MessiahWebView.reload(0);
    MessiahWebView.goBack(0);
    MessiahWebView.goForward(0);
    MessiahWebView.stopLoading(0);
    // The calls above may post to the main looper; idling runs them before the state is printed.
    idle();
    System.out.println("engine example: background " + Integer.toHexString(shadowOf(web).getBackgroundColor())
        + ", cookie " + CookieManager.getInstance().getCookie("localhost") + ", last load "
        + shadowOf(web).getLastLoadedUrl() + ", canGoBack " + MessiahWebView.canGoBack(0)
        + ", canGoForward " + MessiahWebView.canGoForward(0));

    // The chooser parameters are null. The callback prints whatever URIs the handler passes back
    // once the chooser result below arrives.
    shadowOf(web).getWebChromeClient().onShowFileChooser(web,
        uris -> System.out.println("engine example: file chooser gave " + Arrays.toString(uris)), null);
    ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/1")));
    MessiahWebView.removeWebView(0);
    idle();
    System.out.println("engine example: web view removed, shown " + dialog.isShowing());

    Photo photo = Photo.getInstance();
    photo.setMaxClipSize(512, 512);
    photo.setSelectPhotoType(3);
    // from the library, crop to its own aspect
    ShadowActivity.IntentForResult pick = choose(activity, 0, AlertDialog.BUTTON_NEUTRAL);
    File source = picture(new File(activity.getCacheDir(), "gallery.jpg"), 800, 600, ExifInterface.ORIENTATION_NORMAL);
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
    crop(activity, 800, 600);
    // from the camera, turned by EXIF, square crop
    ShadowActivity.IntentForResult capture = choose(activity, 1, AlertDialog.BUTTON_POSITIVE);
    picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "messiah_capture.jpg"), 400, 300, ExifInterface.ORIENTATION_ROTATE_90);
    shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    crop(activity, 300, 300);
    // cancelled
    choose(activity, 1, AlertDialog.BUTTON_NEGATIVE);
  }

  /** Opens the photo dialog for this crop type and presses a button; the activity it starts. */
  private static ShadowActivity.IntentForResult choose(Activity activity, int cropType, int button) {
    Photo.getInstance().selectPhoto(cropType);
    idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  /** Answers for the crop screen: writes a crop of this size where it was asked to. */
  private static void crop(Activity activity, int width, int height) throws Exception {
    // Must follow a pick or capture result, since the crop screen is then the next activity
    // started for a result. Missing aspect extras print as 0.
    ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
    System.out.println("engine example: crop asked with aspect " + crop.intent.getIntExtra("aspect_x", 0)
        + ":" + crop.intent.getIntExtra("aspect_y", 0));
    Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // Writes the crop at the path of the output URI the request named, then returns that same URI,
    // as a crop app does.
    picture(new File(output.getPath()), width, height, ExifInterface.ORIENTATION_NORMAL);
    shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
  }

  /**
   * Writes a solid-colour JPEG at quality 90, then sets its EXIF orientation. The try block closes
   * the stream before ExifInterface opens the file, and saveAttributes rewrites it.
   */
  private static File picture(File file, int width, int height, int orientation) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF2E7D32);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    exif.saveAttributes();
    return file;
  }

  private static WebResourceRequest request(String url) {
    // Every method of the proxy returns the parsed URI, so only getUrl answers with a value of its
    // own type.
    return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
  }

  /**
   * Only runs tasks already queued and does not sleep, so work posted later by background threads
   * stays queued until the next idle.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
