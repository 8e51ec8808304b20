/*
 * Drives the to_uni module through the game's SDK calls and through the ntExtendFunc messages the
 * to_uni pages would send. Results are read from SDK properties and from the NgWebView singleton's
 * web view. Each step waits on a condition or a fixed idle, and later steps depend on earlier
 * ones: the role upload needs the login, and the cashier page follows the ease-account login.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the game and the to_uni pages do with the to_uni module (SdkToUni) after init: the role
 * upload after the game's login, the grey hit, the login page, the cashier page and the migration.
 * The game's listeners (set by the driver) print each callback; the stand-in server must be running.
 */
public class ToUniExample {

  public static void run() throws Exception {
    GamerInterface sdk = SdkMgr.getInst();
    sdk.ntLogin();
    // hasLogin is polled because the login may complete on another thread.
    waitFor(sdk::hasLogin);
    // the game server's login check answers the channel's account; the game hands it on
    String login = "{\"chl_sdk_json\":{\"aid\":\"12\",\"sdkuid\":\"" + sdk.getLoginUid() + "\"}}";
    // The server's answer is Base64-encoded without line breaks and carries the uid just logged in
    // as sdkuid.
    sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
    sdk.setPropStr("USERINFO_NAME", "Hero");
    sdk.ntGameLoginSuccess();
    // The role upload counts as done once TO_UNI_TICKET is non-empty.
    waitFor(() -> !sdk.getPropStr("TO_UNI_TICKET").isEmpty());
    System.out.println("to_uni: role uploaded, TO_UNI_TICKET " + sdk.getPropStr("TO_UNI_TICKET")
        + ", secret " + sdk.getPropStr("TO_UNI_TICKET_SECRET") + ", random " + sdk.getPropStr("TO_UNI_RANDOM"));

    sdk.setPropInt("CHANNEL_GREY_THRESHOLD", 10000);
    toUni(sdk, "computeGreyHit", "");
    // -1 is the default, printed when computeGreyHit stored no value.
    System.out.println("to_uni: CHANNEL_GREY_HIT " + sdk.getPropInt("CHANNEL_GREY_HIT", -1));

    // the channel redirects the login to the to_uni login page; the page answers loginDone
    sdk.setPropStr("CHANNEL_GUIDE_URL_V2", "https://localhost/guide?{queryString}#/upgrade-to-netease/guide");
    sdk.ntLogin();
    System.out.println("to_uni: login page " + page());
    toUni(sdk, "loginDone", ",\"loginDone_code\":0,\"UIN\":\"ease-1\",\"SESSION\":\"ease-session\"");
    // Closes the page before the next step opens another one.
    NgWebView.getInst().close(null);
    System.out.println("to_uni: IS_EASE_ACCOUNT " + sdk.getPropInt("IS_EASE_ACCOUNT", 0) + ", UIN " + sdk.getPropStr("UIN"));

    // an ease account pays on the cashier page; the user leaves it, so the page closes the pay cancelled
    OrderInfo order = new OrderInfo("gem60");
    order.setCount(1);
    sdk.ntCheckOrder(order);
    // The cashier page opens asynchronously, so the wait is on the web view existing rather than
    // on a callback.
    waitFor(() -> NgWebView.getInst().getWebView() != null);
    System.out.println("to_uni: cashier page " + page());
    toUni(sdk, "closeNativePay", ",\"code\":-1");
    System.out.println("to_uni: order " + order.getOrderId() + " status " + order.getOrderStatus());
    NgWebView.getInst().close(null);

    sdk.ntOpenManager();
    System.out.println("to_uni: manager page " + page());
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Backs out of the latest dialog, the one the manager call opened.
    dialog.onBackPressed();

    toUni(sdk, "migrateEncData", ",\"enc_data\":[\"enc-1\"]");
    idle(1000);
  }

  private static void toUni(GamerInterface sdk, String methodId, String more) throws InterruptedException {
    System.out.println("to_uni: " + methodId + more);
    // more must be empty or begin with a comma. For example, ",\"code\":-1" gives
    // {"methodId":"closeNativePay","channel":"to_uni","code":-1}.
    sdk.ntExtendFunc("{\"methodId\":\"" + methodId + "\",\"channel\":\"to_uni\"" + more + "}");
    idle(100);
  }

  private static String page() throws InterruptedException {
    idle(100);
    // Prints "(none)" when no web view is open, otherwise the last URL loaded into it.
    return NgWebView.getInst().getWebView() == null ? "(none)"
        : shadowOf(NgWebView.getInst().getWebView()).getLastLoadedUrl();
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    // Waits up to 10 s in 20 ms idles; on timeout it returns without a message.
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      idle(20);
    }
  }

  private static void idle(long ms) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(ms);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
