/*
 * Drives the Huawei channel under Robolectric through the game activity and the instance that
 * SdkMgr holds. Each test registers listeners that append readable events to got, calls entry
 * points such as ntInit, ntLogin, ntExtendFunc and ntLogout, and then checks the order of events
 * and the channel's props. HmsStub's answers are steered by JVM system properties prefixed "hms.",
 * which set() writes and tearDown clears. Answers posted to the paused main looper run only when
 * idle() or await() drains it. Tests that need HTTP start StubServer, which is stopped once after
 * the whole class.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.tuni.ToUni;
import com.netease.ntunisdk.tuni.ToUniState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.hms.HmsStub;
import stubs.server.StubServer;

/** The channel's jobs through the game activity and SdkMgr, against the Huawei stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkhuaweiTest {
    /**
     * Every listener callback is stored as one string, such as "init 0", "login 10" or "ext
     * {json}", in the order it arrives. Most assertions compare got.toString() with the expected
     * sequence.
     */
    final List<String> got = new ArrayList<>();
    ActivityController<MessiahNativeActivity> ctl;
    Activity act;
    GamerInterface sdk;
    /**
     * The same object as sdk, cast to Sdkhuawei so tests can reach props and fields that
     * GamerInterface does not expose.
     */
    Sdkhuawei ch;

    @Before
    public void setUp() {
        // The reset runs before the activity is built, so the activity's setup already sees
        // HmsStub's defaults and not state left by an earlier test.
        HmsStub.reset();
        ctl = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        act = ctl.get();
        listen();
    }

    /** The game's listeners on the current channel (SdkMgr.init(act) makes a new one). */
    void listen() {
        // The tests call this again after every SdkMgr.init(act). Otherwise the listeners would
        // stay on the replaced instance and got would miss the new channel's callbacks.
        sdk = SdkMgr.getInst();
        ch = (Sdkhuawei) sdk;
        // Each listener adds its own prefix, so one list keeps the relative order of init, login,
        // logout, exit and extend callbacks.
        sdk.setLoginListener(c -> got.add("login " + c));
        sdk.setLogoutListener(c -> got.add("logout " + c));
        sdk.setExitListener(() -> got.add("exit"));
        sdk.setExtendFuncListener(j -> got.add("ext " + j));
    }

    @After
    public void tearDown() {
        // System properties belong to the whole JVM, so any "hms." key left set would change
        // HmsStub's answers in the next test.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("hms.")).forEach(System::clearProperty);
    }

    static void set(String key, String value) {
        // For example, set("fail.init", "7401") sets the property hms.fail.init to 7401.
        System.setProperty("hms." + key, value);
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due at the current time; tasks scheduled for
        // later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Uses a 10-second wall-clock deadline. Each round drains the main looper and then sleeps
        // 20 ms, so callbacks that background HTTP work posts to the main thread can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // If the deadline passes before done becomes true, the test fails here instead of hanging.
        assertTrue(done.getAsBoolean());
    }

    void init() {
        // The idle() after ntInit lets init results that were posted to the looper reach got
        // before the next assertion.
        sdk.ntInit(c -> got.add("init " + c));
        idle();
    }

    /**
     * Returns the JSON text of the first extend callback whose methodId matches, or null if none
     * does. For example, "ext {\"methodId\":\"guestLogin\",\"respCode\":0}" yields the text after
     * the four-character prefix. Because the first match wins, a test that asks for the same
     * methodId twice must clear got in between.
     */
    String ext(String methodId) throws Exception {
        for (String g : got) {
            if (g.startsWith("ext ") && methodId.equals(new JSONObject(g.substring(4)).optString("methodId"))) {
                return g.substring(4);
            }
        }
        return null;
    }

    /** The sign-in page that the channel opened answers as the stand-in's page does. */
    void answerPage(int requestCode) {
        // This consumes the oldest pending startActivityForResult, so each page needs its own
        // ntLogin or ntGuestBind before it can be answered.
        ShadowActivity.IntentForResult page = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(requestCode, page.requestCode);
        // The result intent comes from HmsStub.signInPage, which is built from the request intent
        // that the channel sent.
        shadowOf(act).receiveResult(page.intent, Activity.RESULT_OK, HmsStub.signInPage(page.intent));
        idle();
    }

    @Test
    public void initThenSilentLoginGivesPlayerSessionAndSauth() throws Exception {
        init();
        assertEquals("[init 0]", got.toString());
        // Init alone already shows the buoy, before any login.
        assertTrue(BuoyClient.isShowing());
        sdk.ntLogin();
        idle();
        assertEquals("[init 0, login 0]", got.toString());
        assertEquals("LOCAL-PLAYER-1", sdk.getLoginUid());
        JSONObject sauth = new JSONObject(ch.getPropStr("SAUTH_JSON"));
        String ts = sauth.getString("timestamp");
        // The session must equal HmsStub.sign over "player", the uid and the timestamp stored in
        // SAUTH_JSON, which ties the session to that sauth's timestamp.
        assertEquals(HmsStub.sign("player", "LOCAL-PLAYER-1", ts), sdk.getLoginSession());
        JSONObject extra = new JSONObject(sauth.getString("extra_data"));
        assertEquals("7", extra.getString("playerLevel"));
        assertEquals(1, extra.getJSONObject("sdk_info").getInt("transtition_version"));
        assertEquals("{\"realname_type\":0}", sauth.getString("realname"));
        // A login through the player account is recorded as "game"; guest login records "guest"
        // (see guestLoginAndLogout).
        assertEquals("game", HuaweiSDKUtil.getLoginSuccessType(act));
    }

    @Test
    public void loginBeforeInitIsParkedAndReplayed() {
        sdk.ntLogin();
        idle();
        // A login made before init gives no callback at all until init has finished.
        assertTrue(got.isEmpty());
        init();
        assertEquals("[init 0, login 0]", got.toString());
    }

    @Test
    public void signInPageAnswersCancelErrorAndSuccess() {
        set("account.signedIn", "false");
        // With account.signedIn false, the silent sign-in does not succeed and the channel opens a
        // sign-in page, which answerPage expects under request code 930.
        init();
        set("fail.signInPage", "2012");
        // The page failing with 2012 ends this login as "login 1" with NT_ERROR_CODE "1".
        sdk.ntLogin();
        idle();
        answerPage(930);
        assertEquals("1", ch.getPropStr("NT_ERROR_CODE"));
        set("fail.signInPage", "7021");
        // The page failing with 7021 ends as "login 10" but with NT_ERROR_CODE "21", so the
        // listener code and the prop differ.
        sdk.ntLogin();
        idle();
        answerPage(930);
        assertEquals("21", ch.getPropStr("NT_ERROR_CODE"));
        System.clearProperty("hms.fail.signInPage");
        sdk.ntLogin();
        idle();
        answerPage(930);
        assertEquals("[init 0, login 1, login 10, login 0]", got.toString());
        assertEquals("LOCAL-PLAYER-1", sdk.getLoginUid());
    }

    @Test
    public void playerFailureEndsLoginWith10() {
        init();
        set("fail.silentSignIn", "plain"); // no ApiException
        sdk.ntLogin();
        idle();
        // A silent sign-in failure without an ApiException still ends the login with 10.
        assertEquals("[init 0, login 10]", got.toString());
        System.clearProperty("hms.fail.silentSignIn");
        set("fail.getGamePlayer", "7018");
        sdk.ntLogin();
        idle();
        assertEquals("[init 0, login 10, login 10]", got.toString());
        // A getGamePlayer failure sets NT_ERROR_CODE to "6", and the login state is reset to uid
        // "" and session "not_login".
        assertEquals("6", ch.getPropStr("NT_ERROR_CODE"));
        assertEquals("", sdk.getLoginUid());
        assertEquals("not_login", sdk.getLoginSession());
    }

    @Test
    public void initFailuresReportOneOrRetry() {
        set("fail.init", "7401");
        // With 7401, init reports 1, the status is kept in HUAWEI_STATUSCODE, and the activity is
        // asked to finish.
        init();
        assertEquals("[init 1]", got.toString());
        assertEquals(7401, ch.getPropInt("HUAWEI_STATUSCODE", 0));
        assertTrue(act.isFinishing());
        got.clear();
        // Each case takes a fresh channel from SdkMgr.init(act), so the earlier failed init does
        // not carry over.
        SdkMgr.init(act);
        listen();
        set("fail.init", "7002");
        // A 7002 failure also reports 1; this case checks only the callback.
        init();
        assertEquals("[init 1]", got.toString());
        got.clear();
        SdkMgr.init(act);
        listen();
        // Only this case resets HmsStub before init, so it starts from HmsStub's defaults.
        HmsStub.reset();
        set("fail.init", "907135003*2");
        // Even though init fails with this setting, the channel still ends with "init 0".
        init();
        assertEquals("[init 0]", got.toString());
        got.clear();
        SdkMgr.init(act);
        listen();
        set("fail.init", "plain"); // no ApiException
        // A failure that carries no ApiException reports 1.
        init();
        assertEquals("[init 1]", got.toString());
    }

    @Test
    public void banSwitchFetchesConfigThenBannedChannelRefusesLogin() throws Exception {
        // The ban check fetches its config over HTTP, so StubServer must be running before init.
        StubServer.start();
        // The flag is set before ntInit because init is the step that fetches the ban config.
        ch.setPropInt("ENABLE_CHANNEL_BAN", 1);
        sdk.ntInit(c -> got.add("init " + c));
        // The config fetch answers asynchronously, so the test polls with await instead of a
        // single idle().
        await(() -> !got.isEmpty());
        assertEquals("[init 0]", got.toString());
        // With the default game id, StubServer's config leaves the channel unbanned.
        assertEquals(0, ch.getPropInt("CHANNEL_IS_BAN", -1));
        got.clear();
        SdkMgr.init(act);
        listen();
        ch.setPropInt("ENABLE_CHANNEL_BAN", 1);
        ch.setPropStr("JF_GAMEID", "g100ban");
        sdk.ntInit(c -> got.add("init " + c));
        await(() -> got.contains("init 0"));
        assertTrue(new JSONObject(ext("onBanConfigResult")).getString("result").contains("\"is_ban\":true"));
        sdk.ntLogin();
        // A banned channel refuses login with 10 and sets NT_ERROR_CODE to "10".
        await(() -> got.contains("login 10"));
        assertEquals("10", ch.getPropStr("NT_ERROR_CODE"));
        sdk.ntLogout();
        sdk.ntExtendFunc("{\"methodId\":\"getUserPlayState\",\"channel\":\"huawei\"}");
        idle();
        // While the channel is banned, getUserPlayState answers with respCode 10000 instead of a
        // play state.
        assertEquals(10000, new JSONObject(ext("getUserPlayState")).getInt("respCode"));
        // The ntLogout above gave no logout callback on the banned channel.
        assertFalse(got.toString().contains("logout"));
    }

    @Test
    public void unreadableBanConfigLeavesChannelOpen() throws Exception {
        StubServer.start();
        ch.setPropInt("ENABLE_CHANNEL_BAN", 1);
        // StubServer has no config for this game id. Init still reports 0, and neither
        // CHANNEL_IS_BAN nor isBanByServer marks the channel as banned.
        ch.setPropStr("JF_GAMEID", "no-such-game");
        sdk.ntInit(c -> got.add("init " + c));
        await(() -> !got.isEmpty());
        assertEquals("[init 0]", got.toString());
        assertEquals(0, ch.getPropInt("CHANNEL_IS_BAN", -1));
        assertFalse(ch.isBanByServer.get());
    }

    @Test
    public void gmbridgePageGetsTheChannelsAnswer() throws Exception {
        // Clearing NgWebView's static instance makes the page opened below the only one held.
        ReflectionHelpers.setStaticField(NgWebView.class, "sInst", null);
        init();
        // With isGmbridge "1", the opened page routes callNeteaseMethod URLs to the channel's
        // methods.
        sdk.ntExtendFunc(new JSONObject().put("methodId", "NGWebViewOpenURL").put("isGmbridge", "1")
                .put("URLString", "https://localhost/gm").put("webviewCtx", "GM").toString());
        idle();
        WebView page = NgWebView.getInst().getWebView();
        // The webview client must take over this URL (return true) instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://localhost/gm/callNeteaseMethod?method=getUserPlayState&callback=onPlay"));
        idle();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // The answer goes back to the page as script that calls onPlay only if onPlay exists,
        // carrying escaped JSON with result 1. The same answer also reaches the game as a
        // getUserPlayState extend callback.
        assertTrue(js, js.contains("&& onPlay(") && js.contains("\\\"result\\\":1"));
        assertEquals(1, new JSONObject(ext("getUserPlayState")).getInt("result"));
    }

    @Test
    public void greyHitWithGuideUrlHandsLoginAndManagerToToUni() {
        // ToUni and ToUniState are static singletons, so they are cleared to keep an earlier
        // test's state out of this one.
        ToUni.instance = null;
        ToUniState.instance = null;
        ReflectionHelpers.setStaticField(NgWebView.class, "sInst", null);
        init();
        WebView before = NgWebView.getInst().getWebView();
        ch.setPropStr("CHANNEL_GUIDE_URL_V2", "https://localhost/guide/v2");
        sdk.ntLogin();
        sdk.ntOpenManager();
        idle();
        assertEquals("[init 0, login 0]", got.toString());
        // A guide URL alone changes nothing: login still goes to the channel, and ntOpenManager
        // opens no new page.
        assertSame(before, NgWebView.getInst().getWebView());
        // With CHANNEL_GREY_HIT set, both login and the manager open a new webview at the guide
        // URL, and no login callback is sent.
        ch.setPropInt("CHANNEL_GREY_HIT", 1);
        sdk.ntLogin();
        idle();
        WebView loginPage = NgWebView.getInst().getWebView();
        assertNotSame(before, loginPage);
        assertEquals("https://localhost/guide/v2", loginPage.getUrl());
        sdk.ntOpenManager();
        idle();
        WebView managerPage = NgWebView.getInst().getWebView();
        assertNotSame(loginPage, managerPage);
        assertEquals("https://localhost/guide/v2", managerPage.getUrl());
        assertEquals("[init 0, login 0]", got.toString());
        // an explicit raw login goes to the channel's own sign-in
        ch.setPropInt("REQUEST_RAW_LOGIN", 1);
        // REQUEST_RAW_LOGIN 1 sends this login to the channel again, which adds a second "login
        // 0".
        sdk.ntLogin();
        idle();
        assertEquals("[init 0, login 0, login 0]", got.toString());
    }

    @Test
    public void guestLoginAndLogout() throws Exception {
        init();
        // Guest login signs in through the channel without a sign-in page, and the game gets both
        // a login callback and a guestLogin extend answer.
        sdk.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
        idle();
        assertTrue(got.contains("login 0"));
        assertEquals(0, new JSONObject(ext("guestLogin")).getInt("respCode"));
        assertTrue(sdk.hasFeature("HW_GUEST_LOGIN_STATE"));
        assertEquals("guest", HuaweiSDKUtil.getLoginSuccessType(act));
        // A guest gets a 32-character uid and the literal session "session".
        assertEquals(32, sdk.getLoginUid().length());
        assertEquals("session", sdk.getLoginSession());
        // Logout reports 0 and clears both the guest feature and the login.
        sdk.ntLogout();
        assertTrue(got.contains("logout 0"));
        assertFalse(sdk.hasFeature("HW_GUEST_LOGIN_STATE"));
        assertFalse(sdk.hasLogin());
    }

    @Test
    public void guestBindThroughPageServerAndLink() throws Exception {
        StubServer.start();
        init();
        sdk.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
        idle();
        String guest = sdk.getLoginUid();
        // Guest bind opens the sign-in page under request code 929. Only after that page answers
        // is "login 230" sent and HW_GUEST_BIND_JSON stored, pairing the guest's username with the
        // player's.
        sdk.ntGuestBind();
        idle();
        answerPage(929);
        assertTrue(got.contains("login 230"));
        JSONObject bind = new JSONObject(ch.getPropStr("HW_GUEST_BIND_JSON"));
        assertEquals(guest + "@ad.huawei.account.example", bind.getString("old_username"));
        assertEquals("LOCAL-PLAYER-1@ad.huawei.account.example", bind.getString("new_username"));
        // guestBind_tttt sends the stored pair to StubServer. Success ends with "login 12" and
        // drops the guest state.
        sdk.ntExtendFunc("{\"methodId\":\"guestBind_tttt\"}");
        await(() -> got.contains("login 12"));
        assertFalse(sdk.hasFeature("HW_GUEST_LOGIN_STATE"));
        // the server binds a guest once: the same guest to another account is refused
        ch.setPropStr("HW_GUEST_BIND_JSON", bind.put("new_username", "P2@ad.huawei.account.example").toString());
        // The new_username has been changed to another account, so StubServer refuses and the
        // channel reports -230.
        sdk.ntExtendFunc("{\"methodId\":\"guestBind_tttt\"}");
        await(() -> got.contains("login -230"));
        // a "+" in a username reaches the server as it is
        ch.setPropStr("HW_GUEST_BIND_JSON", bind.put("old_username", "g1@ad.huawei.account.example")
                .put("new_username", "p+1@ad.huawei.account.example").toString());
        // requestGuestBind returns the request JSON, whose username field must still contain the
        // "+".
        assertEquals("p+1@ad.huawei.account.example", new JSONObject(ch.guestService.requestGuestBind()).getString("username"));
    }

    @Test
    public void guestBindRefusedWhenNotGuestOrBannedOrWithoutBindResult() throws Exception {
        init();
        // A player who is not a guest is refused at once with -230, before any idle().
        sdk.ntGuestBind();
        assertEquals("[init 0, login -230]", got.toString());
        sdk.ntExtendFunc("{\"methodId\":\"guestBindAfterJF\",\"code\":200}");
        sdk.handleOnActivityResult(929, Activity.RESULT_CANCELED, null);
        // Three -230 in total: from ntGuestBind, from guestBindAfterJF with code 200, and from a
        // cancelled 929 result with no bind data.
        assertEquals(3, Collections.frequency(got, "login -230"));
        // A server ban comes before the guest check, so this bind ends with 10 instead of -230.
        ch.isBanByServer.set(true);
        sdk.ntGuestBind();
        assertTrue(got.get(got.size() - 1).equals("login 10"));
    }

    @Test
    public void logoutSignsOutAndResetsLogin() {
        init();
        // Logging out without a login gives no callback.
        sdk.ntLogout();
        idle();
        assertEquals("[init 0]", got.toString());
        sdk.ntLogin();
        idle();
        sdk.ntLogout();
        idle();
        assertEquals("[init 0, login 0, logout 0]", got.toString());
        assertFalse(sdk.hasLogin());
        // Logout also signs out of HmsStub and clears UIN.
        assertFalse(HmsStub.isSignedIn());
        assertEquals("", ch.getPropStr("UIN"));
    }

    @Test
    public void extendFuncPlayStateDurationAndUnknown() throws Exception {
        init();
        sdk.ntLogin();
        idle();
        sdk.ntExtendFunc("{\"methodId\":\"getUserPlayState\",\"channel\":\"huawei\"}");
        idle();
        assertEquals(1, new JSONObject(ext("getUserPlayState")).getInt("result"));
        // got is cleared because ext() returns the first match, and the next getUserPlayState must
        // not find the earlier answer.
        got.clear();
        set("fail.getUserPlayState", "7022");
        // On failure, the HMS status code is passed to the game in "code".
        sdk.ntExtendFunc("{\"methodId\":\"getUserPlayState\"}");
        idle();
        assertEquals(7022, new JSONObject(ext("getUserPlayState")).getInt("code"));
        sdk.ntExtendFunc("{\"methodId\":\"getPlayerDuration\"}");
        // Without unisdkChannelAAS, getPlayerDuration gets no answer from the channel.
        assertEquals(null, ext("getPlayerDuration"));
        sdk.ntExtendFunc("{\"methodId\":\"getPlayerDuration\",\"unisdkChannelAAS\":true}");
        assertEquals(0, new JSONObject(ext("getPlayerDuration")).getInt("respCode"));
        sdk.ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"huawei\"}");
        JSONObject unknown = new JSONObject(ext("noSuchMethod"));
        // An unknown methodId addressed to this channel is answered with respCode 1 and a message,
        // not ignored.
        assertEquals(1, unknown.getInt("respCode"));
        assertEquals("methodId not exist", unknown.getString("respMsg"));
    }

    @Test
    public void pauseHidesBuoyAndResumeWithSwitchedPlayerLogsOut() {
        init();
        sdk.ntLogin();
        idle();
        // Pausing the activity hides the buoy, and resuming shows it again.
        ctl.pause();
        assertFalse(BuoyClient.isShowing());
        ctl.resume();
        idle();
        assertTrue(BuoyClient.isShowing());
        assertEquals("[init 0, login 0]", got.toString());
        set("account.id", "LOCAL-PLAYER-2");
        // HmsStub now reports a different account id, so the resume check sees another player and
        // logs out with 0.
        ctl.pause().resume();
        idle();
        assertEquals("[init 0, login 0, logout 0]", got.toString());
        assertFalse(sdk.hasLogin());
    }

    @Test
    public void exitPlayTimeLimitAndTrialEnd() {
        init();
        // Both ntExit and HmsStub's play-time limit reach the exit listener. A trial end after
        // login gives "logout 0" and clears the login.
        sdk.ntExit();
        HmsStub.playTimeUp();
        sdk.ntLogin();
        idle();
        HmsStub.trialEnded(true);
        assertEquals("[init 0, exit, exit, login 0, logout 0]", got.toString());
        assertFalse(sdk.hasLogin());
    }

    @Test
    public void realNameFromPlayerInfoOverseaOrCache() throws Exception {
        init();
        set("account.adult", "false");
        // A player who is not adult gives realname_type 1.
        sdk.ntLogin();
        idle();
        assertEquals("{\"realname_type\":1}", ch.getPropStr("HW_REALNAME"));
        set("fail.getPlayerExtraInfo", "7006");
        // If reading the extra player info fails with 7006, the player is treated as oversea with
        // type 2.
        sdk.ntLogin();
        idle();
        assertEquals("{\"realname_type\":2,\"oversea\":true}", ch.getPropStr("HW_REALNAME"));
        // another failure: the adult flag saved for this player at the last login
        set("account.adult", "true");
        set("fail.getPlayerExtraInfo", "7001");
        sdk.ntLogin();
        idle();
        // Type 1 matches the adult false from the first login, not the current account.adult true,
        // because the failing call never returns the new flag.
        assertEquals("{\"realname_type\":1}", ch.getPropStr("HW_REALNAME"));
        assertEquals("[init 0, login 0, login 0, login 0]", got.toString());
    }

    @Test
    public void updateCheckShowsStoreVersionOnlyWhenNewer() {
        init();
        // A default init finds a newer store version and shows the update dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.reset();
        SdkMgr.init(act);
        listen();
        set("store.versionCode", "0");
        // A store versionCode of 0 is not newer, so no dialog is shown after the reset.
        init();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applicationHooksGiveConfigAndApplication() {
        // The AGConnect config can be read from the context before init.
        assertEquals("100000001", AGConnectServicesConfig.fromContext(act).getString("client/app_id"));
        assertEquals(RuntimeEnvironment.getApplication(), HuaweiMobileServicesUtil.getApplication());
        init();
        // An AGConnect instance exists once init has run.
        assertNotNull(AGConnectInstance.getInstance());
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, because the tests that start StubServer leave it running.
        StubServer.stop();
    }
}
