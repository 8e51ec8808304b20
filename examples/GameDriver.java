/*
 * JUnit test under Robolectric that starts the local servers and MessiahNativeActivity, drives the
 * SDK layer's main entry points in sdkJobs, then runs each area's example against the same
 * activity. Callbacks are collected into a shared list by event, and waitFor polls that list while
 * running the main looper. Nothing is asserted; every outcome is printed. The servers stop in a
 * finally block, so an example that throws still releases them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.scene.ServiceManagerShadow;
import stubs.server.StubServer;
import stubs.uds.LocalServerSocketShadow;
import stubs.uds.LocalSocketShadow;

/**
 * The start's example: does what the game and its scripts would do. It starts the stand-in
 * servers and the game activity MessiahNativeActivity (which starts the SDK layer from
 * assets/ntunisdk_config.json), calls the SDK's entry points, then each area's example, and
 * prints every callback and result. Run: mvn -B test -Dtest=GameDriver -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
// keeps added system services and gives local sockets, as a device does
@Config(shadows = {ServiceManagerShadow.class, LocalSocketShadow.class, LocalServerSocketShadow.class})
public class GameDriver {
  // Never cleared, and seen does not consume entries, so once a callback has matched, any later
  // wait on the same text returns at once.
  private static final List<String> events = new ArrayList<>();

  @Test
  public void run() throws Exception {
    // Sends android.util.Log output from the app code to standard output, next to the printed
    // lines.
    ShadowLog.stream = System.out;
    StubServer.start();
    try {
      ActivityController<MessiahNativeActivity> controller =
          Robolectric.buildActivity(MessiahNativeActivity.class).setup();
      MessiahNativeActivity activity = controller.get();
      GamerInterface sdk = SdkMgr.getInst();
      // A null instance means no channel started; the area examples still run.
      if (sdk == null) {
        System.out.println("driver: the SDK layer did not start (no channel)");
      } else {
        sdkJobs(sdk);
      }
      // Each area's example, one line each:
      WidgetExample.run(activity);
      HotfixExample.run(activity);
      EngineExample.run(activity);
      VendorExample.run(activity);
      PayExample.run();
      ChannelExample.run(activity);
      WebViewExample.run(activity);
      HttpdnsExample.run();
      ToUniExample.run();
      OaidDownloadExample.run(activity);
      // Tears the activity down in lifecycle order after every example, before the servers stop.
      controller.pause().stop().destroy();
    } finally {
      StubServer.stop();
    }
  }

  /** The game's calls on the SDK layer, each callback printed. */
  private static void sdkJobs(GamerInterface sdk) throws Exception {
    System.out.println("driver: channel " + sdk.getChannel() + ", app channel " + sdk.getAppChannel());
    // Listeners are set before ntInit so callbacks raised during init or login are not missed.
    sdk.setLoginListener(code -> event("loginDone " + code + " uid=" + sdk.getLoginUid()));
    sdk.setLogoutListener(code -> event("logoutDone " + code));
    sdk.setExitListener(() -> event("exitDone"));
    sdk.setOrderListener(order -> event("orderCheckDone " + order));
    sdk.setExtendFuncListener(json -> event("extendFuncCall " + json));
    sdk.setQuerySkuDetailsListener(list -> event("querySkuDetails " + list));

    sdk.ntInit(code -> event("finishInit " + code));
    waitFor("finishInit");
    sdk.ntLogin();
    waitFor("loginDone");
    System.out.println("driver: SAUTH_JSON " + sdk.getPropStr("SAUTH_JSON"));
    sdk.ntGameLoginSuccess();
    // ntGameLoginSuccess has no callback to wait for, so a fixed 500 ms lets its work run.
    idle(500);

    sdk.ntQuerySkuDetails("0", Arrays.asList("gem60"));
    waitFor("querySkuDetails");
    OrderInfo order = new OrderInfo("gem60");
    // Maps this channel's name to the product id, so the order names the product under the current
    // channel.
    order.getSdkPids().put(sdk.getChannel(), "gem60");
    order.setCount(1);
    sdk.ntCheckOrder(order);
    waitFor("orderCheckDone");
    System.out.println("driver: order " + order.getOrderId() + " etc " + order.getOrderEtc());

    sdk.ntExtendFunc("{\"methodId\":\"getPlayerDuration\",\"channel\":\"" + sdk.getChannel()
        + "\",\"unisdkChannelAAS\":true}");
    waitFor("getPlayerDuration");
    sdk.ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"" + sdk.getChannel() + "\"}");
    // The wait is on the extendFunc reply whose JSON carries the unknown method id.
    waitFor("noSuchMethod");
    sdk.ntLogout();
    waitFor("logoutDone");
    sdk.ntExit();
    waitFor("exitDone");
  }

  private static synchronized void event(String what) {
    System.out.println("driver callback: " + what);
    events.add(what);
  }

  private static synchronized boolean seen(String what) {
    for (String e : events) {
      if (e.contains(what)) {
        return true;
      }
    }
    return false;
  }

  /** Lets the main looper and the SDK's threads run until the callback came (at most 10 s). */
  private static void waitFor(String what) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    // Checks before idling, so a callback that already came costs no wait. The check after the
    // loop decides whether the timeout line prints.
    while (!seen(what) && System.currentTimeMillis() < end) {
      idle(20);
    }
    if (!seen(what)) {
      System.out.println("driver: no " + what + " came");
    }
  }

  private static void idle(long ms) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(ms);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
