/*
 * Drives channel-specific flows on the running SDK instance. Each step starts an SDK call or an
 * HmsStub switch, then polls for the callback it should produce. listen() registers prefixed
 * listeners that append to one shared event list, and waitFor() consumes the first matching entry
 * while the main looper runs. signInPage() answers the activity the channel started for a result.
 * The steps must keep their order, because each waitFor relies on the callbacks of the calls
 * before it, and SdkMgr.init replaces the instance whose listeners were set.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import stubs.hms.HmsStub;

/**
 * The Huawei channel's own jobs, after the driver's init/login/logout: the sign-in page, play
 * state, a switched player on resume, guest login and bind, the trial end, the play-time limit and
 * the ban config. The user's part on a Huawei page is played through the stand-in (HmsStub); the
 * stand-in server must be running.
 */
public class ChannelExample {
  /**
   * Callback lines not yet consumed. They are filled from listener threads and read by waitFor, so
   * both sides touch the list only through the synchronized event and seen methods. listen()
   * empties it whenever a new instance gets listeners.
   */
  private static final List<String> events = new ArrayList<>();

  public static void run(Activity activity) throws Exception {
    GamerInterface sdk = listen();
    // The device is signed out: silent sign-in fails and the sign-in page (930) opens.
    HmsStub.setSignedIn(false);
    sdk.ntLogin();
    signInPage(activity, 930);
    waitFor("loginDone");
    sdk.ntExtendFunc("{\"methodId\":\"getUserPlayState\",\"channel\":\"huawei\"}");
    waitFor("getUserPlayState");
    // Another player signs in on the device while the game is in the background.
    System.setProperty("hms.account.id", "LOCAL-PLAYER-2");
    sdk.handleOnPause();
    sdk.handleOnResume();
    waitFor("logoutDone");
    System.clearProperty("hms.account.id");

    // A guest plays, then binds the guest to the Huawei account (page 929, bind server, link).
    sdk.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
    // Matching is by substring, so "loginDone 0" also matches "loginDone 0 uid=...", and a wait
    // for "loginDone 1" would be met by "loginDone 12 uid=...".
    waitFor("loginDone 0");
    sdk.ntGuestBind();
    signInPage(activity, 929);
    waitFor("loginDone 230");
    sdk.ntExtendFunc("{\"methodId\":\"guestBind_tttt\"}");
    waitFor("loginDone 12");

    // The trial ends and the play-time limit is reached.
    HmsStub.trialEnded(true);
    waitFor("logoutDone");
    HmsStub.playTimeUp();
    waitFor("exitDone");

    // A game whose channel the ban-config server has banned.
    SdkMgr.init(activity);
    sdk = listen();
    sdk.setPropInt("ENABLE_CHANNEL_BAN", 1);
    sdk.setPropStr("JF_GAMEID", "g100ban");
    // The init callback goes through event(what), so finishInit always prints with the "channel
    // callback: " prefix, even after listen("game callback: ").
    sdk.ntInit(code -> event("finishInit " + code));
    waitFor("finishInit");
    sdk.ntLogin();
    waitFor("loginDone");
    // Back to the game's own config; the restarted layer's listeners print as the game's do.
    SdkMgr.init(activity);
    sdk = listen("game callback: ");
    sdk.ntInit(code -> event("finishInit " + code));
    waitFor("finishInit");
  }

  private static GamerInterface listen() {
    return listen("channel callback: ");
  }

  private static GamerInterface listen(String prefix) {
    events.clear();
    GamerInterface sdk = SdkMgr.getInst();
    sdk.setLoginListener(code -> event(prefix, "loginDone " + code + " uid=" + sdk.getLoginUid()));
    sdk.setLogoutListener(code -> event(prefix, "logoutDone " + code));
    sdk.setExitListener(() -> event(prefix, "exitDone"));
    sdk.setExtendFuncListener(json -> event(prefix, "extendFuncCall " + json));
    return sdk;
  }

  /** The user answers the Huawei page that the channel opened with requestCode. */
  private static void signInPage(Activity activity, int requestCode) throws InterruptedException {
    idle(20);
    // Takes the next started-for-result activity off the shadow's queue. If none was started or
    // its request code differs, the example only prints, and the following waitFor then times out.
    ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
    if (page == null || page.requestCode != requestCode) {
      System.out.println("channel: no page " + requestCode + " opened");
      return;
    }
    System.out.println("channel: page " + requestCode + " opened, the user signs in");
    // Delivers RESULT_OK with the data intent HmsStub builds from the intent the channel sent, as
    // the page would after the user signs in.
    shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, HmsStub.signInPage(page.intent));
  }

  private static void event(String what) {
    event("channel callback: ", what);
  }

  private static synchronized void event(String prefix, String what) {
    System.out.println(prefix + what);
    events.add(what);
  }

  /**
   * Removes the first entry containing the text, so each callback satisfies only one waitFor. That
   * is why "logoutDone" can be awaited twice and the second wait needs a new callback.
   */
  private static synchronized boolean seen(String what) {
    for (String e : events) {
      if (e.contains(what)) {
        events.remove(e);
        return true;
      }
    }
    return false;
  }

  /**
   * Polls for up to 10 s in 20 ms idles; on timeout it only prints, and the example goes on.
   */
  private static void waitFor(String what) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      if (seen(what)) {
        return;
      }
      idle(20);
    }
    System.out.println("channel: no " + what + " came");
  }

  private static void idle(long ms) throws InterruptedException {
    // Idling before and after the sleep runs both the work already posted and the work background
    // threads post to the main looper during the sleep.
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(ms);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
