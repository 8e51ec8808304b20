/*
 * Drives the web view module under Robolectric, which renders nothing, so every result is read
 * back from the ShadowWebView's last loaded URL and last evaluated script. run opens a page
 * through ntExtendFunc twice, first without and then with gmbridge. It feeds URLs to the page's
 * WebViewClient as if the page had navigated to them. Work that other threads post lands on the
 * main looper, so any step expecting an asynchronous answer either idles the looper or polls with
 * waitFor. open returns whatever view NgWebView.getInst() holds after the call, and the final back
 * press is checked against that same holder.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What a page does in the web view module: opened by NGWebViewOpenURL through ntExtendFunc, it
 * opens the URLs a page would open (the renderer is Robolectric's), uploads a picked image to the
 * stand-in server, and is closed with back. The stand-in server must be running.
 */
public class WebViewExample {

  public static void run(Activity activity) throws Exception {
    // Without an SDK instance, ntExtendFunc cannot be reached, so the run stops before any page is
    // opened.
    if (SdkMgr.getInst() == null) {
      System.out.println("webview: no SDK layer, nothing opened");
      return;
    }
    // a plain page: uniweb:// calls and an Alipay H5 payment (the stand-in answers unpaid)
    UniWebView plain = open("0");
    page(plain, "uniweb://" + URLEncoder.encode("{\"func\":\"getNetworkType\",\"callback\":\"onNet\"}", "UTF-8"));
    page(plain, "https://mclient.alipay.com/cashier?return_url=" + URLEncoder.encode("https://localhost/paid", "UTF-8"));
    // The return_url load is only seen by polling. waitFor gives up silently after about 10 s, so
    // the next line may print a different URL.
    waitFor(() -> "https://localhost/paid".equals(shadowOf(plain).getLastLoadedUrl()));
    System.out.println("webview: after Alipay H5 the page loads " + shadowOf(plain).getLastLoadedUrl());

    // a gmbridge page
    UniWebView view = open("1");
    ShadowWebView web = shadowOf(view);
    WebViewClient client = web.getWebViewClient();
    System.out.println("webview: opened " + web.getLastLoadedUrl());
    System.out.println("webview: user agent " + view.getSettings().getUserAgentString());
    // These lifecycle callbacks are invoked by hand because no page really loads. The favicon
    // argument is null.
    client.onPageStarted(view, "https://localhost/gm/page", null);
    System.out.println("webview: bridge script run at page start: "
        + web.getLastEvaluatedJavascript().contains("window.postMsgToNative"));
    client.onPageFinished(view, "https://localhost/gm/page");
    System.out.println("webview: page finished, js " + web.getLastEvaluatedJavascript());

    page(view, "https://localhost/csa/info?callback=onInfo");
    page(view, "https://localhost/gm//extend/share?params=" + URLEncoder.encode("{\"text\":\"hi\"}", "UTF-8"));
    page(view, "https://localhost/gm/callNeteaseMethod?method=getRoleInfo&callback=onRole");

    // csa/upload/image: the page asks for an image, the user picks one, it is uploaded
    page(view, "https://localhost/csa/upload/image?callback=onUpload");
    // Robolectric keeps the chooser intent that the upload URL made the page start, and
    // getNextStartedActivity takes it so its result can be fed back below.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // A real 64x48 JPEG is written so the upload has decodable image bytes.
    File img = new File(activity.getCacheDir(), "example.jpg");
    try (FileOutputStream out = new FileOutputStream(img)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
    // The script from before the upload is kept so waitFor can tell when the asynchronous answer
    // has replaced it. An answer whose script equals the old one makes the wait run its full 10 s.
    String before = web.getLastEvaluatedJavascript();
    waitFor(() -> !before.equals(web.getLastEvaluatedJavascript()));
    System.out.println("webview: upload answered, js " + web.getLastEvaluatedJavascript());

    view.handleNativeNotify("{\"name\": \"onExampleNotice\"}");
    System.out.println("webview: notice js " + web.getLastEvaluatedJavascript());
    // The latest dialog shown is taken as the page's window. Pressing back on it and then idling
    // lets the close finish before getWebView is checked.
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.onBackPressed();
    idle();
    System.out.println("webview: closed with back, page open: " + (NgWebView.getInst().getWebView() != null));
  }

  /** Opens the page as ToUni does, through ntExtendFunc. */
  private static UniWebView open(String gmbridge) {
    // The JSON is built by concatenation and gmbridge is not escaped, so it must be a plain value
    // such as "0" or "1".
    SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"https://localhost/gm/page\","
        + "\"isFloatView\":\"1\",\"isGmbridge\":\"" + gmbridge + "\",\"webviewCtx\":\"EXAMPLE\",\"scriptVersion\":\"1.0.1\"}");
    idle();
    return NgWebView.getInst().getWebView();
  }

  private static void page(UniWebView view, String url) {
    // shouldOverrideUrlLoading is called directly, so only a script the client evaluates
    // synchronously shows up right after it. Scripts that are posted for later are not seen here.
    String before = shadowOf(view).getLastEvaluatedJavascript();
    boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    String js = shadowOf(view).getLastEvaluatedJavascript();
    // only a script that this URL made the page run
    System.out.println("webview: page opens " + url + " -> handled " + handled
        + (js == null || js.equals(before) ? "" : ", js " + js));
  }

  /** Runs the main looper until done holds (other threads post to it), 10 s at most. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // 500 rounds of a 20 ms sleep plus an idle give the 10 s ceiling. The condition is checked
    // before each round, so one already true costs nothing.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle();
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
