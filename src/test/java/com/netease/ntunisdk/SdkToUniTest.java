/*
 * Drives the to_uni module end to end under Robolectric, through the game activity, SdkMgr's
 * GamerInterface and ntExtendFunc JSON whose channel is to_uni. Every init, login, order and
 * extend-function callback is recorded as text in got, so the assertions check both the codes and
 * the order in which they arrive. Results are read back from SDK properties, the
 * toease_common_store preferences, the URL the NgWebView module last loaded and the "UniSDK
 * ClientLog" log lines. setUp clears the ToUni, ToUniState and NgWebView singletons so no state
 * leaks between tests. Only tests that need HTTP start StubServer, and they wait with await where
 * the others only idle the main looper.
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.SdkhuaweiTest.await;
import static com.netease.ntunisdk.SdkhuaweiTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.tuni.Callback;
import com.netease.ntunisdk.tuni.ToUni;
import com.netease.ntunisdk.tuni.ToUniState;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.hms.HmsStub;
import stubs.server.OrderEndpoints;
import stubs.server.StubServer;

/** The to_uni module's jobs through the game activity, SdkMgr and the channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkToUniTest {
    /**
     * Guide page template; the redirect tests check that the module fills {queryString} with its
     * parameters, keeps the /guide path and the upgrade-to-netease/guide fragment, and that
     * ntOpenManager swaps that fragment for choose-account.
     */
    static final String GUIDE = "https://localhost/guide?{queryString}#/upgrade-to-netease/guide";
    /**
     * Callbacks are stored as "init c", "login c", "order status" and "ext json", so
     * got.toString() reads like "[init 0, login 1]" in arrival order; reply() takes out the ext
     * entries it reads.
     */
    final List<String> got = new ArrayList<>();
    Activity act;
    GamerInterface sdk;

    @Before
    public void setUp() {
        HmsStub.reset();
        // The module singletons and the web view holder are cleared before a new activity is
        // built, so each test starts without a cached ticket, state or open page.
        ToUni.instance = null;
        ToUniState.instance = null;
        // NgWebView's holder is cleared through reflection, which lets page() return null until
        // this test opens a page.
        ReflectionHelpers.setStaticField(NgWebView.class, "sInst", null);
        // setup() takes the activity through create, start and resume before SdkMgr.getInst is
        // called, so the SDK is bound to a live activity.
        act = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        sdk = SdkMgr.getInst();
        sdk.setLoginListener(c -> got.add("login " + c));
        sdk.setOrderListener(o -> got.add("order " + o.getOrderStatus()));
        sdk.setExtendFuncListener(j -> got.add("ext " + j));
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    void init() {
        // The init result is posted, so idle() must run before got is read, or "init 0" would be
        // missing.
        sdk.ntInit(c -> got.add("init " + c));
        idle();
    }

    void toUni(String methodId, String more) {
        // Builds the request by hand; more must be empty or start with a comma, e.g.
        // toUni("computeGreyHit", "") sends {"methodId":"computeGreyHit","channel":"to_uni"}.
        sdk.ntExtendFunc("{\"methodId\":\"" + methodId + "\",\"channel\":\"to_uni\"" + more + "}");
        idle();
    }

    SharedPreferences store() {
        // The module keeps its ticket, secret, random, refresh time and flags in this preferences
        // file; mode 0 is private mode.
        return act.getSharedPreferences("toease_common_store", 0);
    }

    /** The URL of the page that the web view module opened, or null. */
    static Uri page() {
        // Returns null when the module never created a web view; otherwise it uses the Robolectric
        // shadow's last loaded URL.
        return NgWebView.getInst().getWebView() == null ? null
                : Uri.parse(shadowOf(NgWebView.getInst().getWebView()).getLastLoadedUrl());
    }

    /** raw_info of SdkToUni's last client log of the role upload's end, or "". */
    static String upload() {
        String last = "";
        // Every matching line is scanned and the last one is kept, so the result reflects the
        // latest ntGameLoginSuccess.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK ClientLog")) {
            if (item.msg.contains("\"channel\":\"to_uni\"") && item.msg.contains("touni_uploadRole_done")) {
                try {
                    // The log message is JSON whose extra field is itself a JSON string, so it is
                    // parsed twice before raw_info is read.
                    last = new JSONObject(new JSONObject(item.msg).optString("extra")).optString("raw_info");
                } catch (Exception e) {
                    // A log line that does not parse fails the test instead of being read as an
                    // empty result.
                    throw new AssertionError(e);
                }
            }
        }
        return last;
    }

    JSONObject reply(String methodId) throws Exception {
        for (String g : got) {
            // Removing from got inside the for-each loop is fine because the method returns right
            // away; this removal lets a later await for the same methodId wait for the next reply.
            if (g.startsWith("ext ") && methodId.equals(new JSONObject(g.substring(4)).optString("methodId"))) {
                got.remove(g);
                return new JSONObject(g.substring(4));
            }
        }
        return null;
    }

    void loginJson(String aid, String sdkuid) throws Exception {
        // The module derives the ticket secret from these two fields; aid "12" and sdkuid "abc"
        // end up as "12#abc" in the gameLogin test.
        JSONObject chl = new JSONObject().put("aid", aid).put("sdkuid", sdkuid);
        String json = new JSONObject().put("chl_sdk_json", chl).toString();
        // NO_WRAP keeps the Base64 text on one line, as a single property value.
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    @Test
    public void initPublishesStoredTicketSecretAndNewRandom() {
        // commit() writes synchronously, so init() can already read these values.
        store().edit().putString("ticket", "T1").putString("secret", "12#abc").commit();
        init();
        assertEquals("[init 0]", got.toString());
        assertEquals("T1", sdk.getPropStr("TO_UNI_TICKET"));
        assertEquals("12#abc", sdk.getPropStr("TO_UNI_TICKET_SECRET"));
        String random = sdk.getPropStr("TO_UNI_RANDOM");
        // The random is 32 lowercase hex digits and is persisted as dev_random, which is the value
        // the server calls later reuse.
        assertTrue(random, random.matches("[0-9a-f]{32}"));
        assertEquals(random, store().getString("dev_random", ""));
    }

    @Test
    public void gameLoginUploadsRoleAndStoresTicket() throws Exception {
        StubServer.start();
        init();
        sdk.ntLogin();
        idle();
        assertEquals("[init 0, login 0]", got.toString());
        loginJson("12", "abc");
        sdk.ntGameLoginSuccess();
        // The upload runs against StubServer away from the test thread, so the test polls the
        // client log until the done line carries code 0.
        await(() -> upload().contains("\"code\":0"));
        String ticket = store().getString("ticket", "");
        assertFalse(ticket.isEmpty());
        assertEquals(ticket, sdk.getPropStr("TO_UNI_TICKET"));
        assertEquals("12#abc", store().getString("secret", ""));
        assertEquals("12#abc", sdk.getPropStr("TO_UNI_TICKET_SECRET"));
        assertEquals(sdk.getPropStr("TO_UNI_RANDOM"), store().getString("dev_random", ""));
        // need_choose_account is read with a default of -1, so 0 proves the module wrote it.
        assertEquals(0, store().getInt("need_choose_account", -1));
        // the refresh time is saved in wall-clock milliseconds
        assertTrue(Math.abs(System.currentTimeMillis() - store().getLong("ticket_refresh_time", 0)) < 60000);
    }

    @Test
    public void ticketRefreshIsDueOnceItsIntervalOfDaysHasPassed() {
        init();
        ToUniState state = ToUniState.getInstance();
        for (int days : new int[] {1, 4}) {
            // With days = 4 the stored time is 4 × 86400000 ms in the past; the assertion expects
            // no refresh at 1 day and a refresh at 4.
            store().edit().putLong("ticket_refresh_time", System.currentTimeMillis() - days * 86400000L).commit();
            // Both cached values are cleared so isRefreshNeeded reads the newly stored time;
            // without this the first pass's answer would be reused.
            state.refreshNeeded = null;
            state.store.ticketRefreshTime = -1;
            assertEquals(days > 3, state.isRefreshNeeded());
        }
    }

    @Test
    public void roleUploadIsSkippedForSameRoleEaseAccountOrNoLoginJson() throws Exception {
        StubServer.start();
        init();
        sdk.ntLogin();
        idle();
        sdk.ntGameLoginSuccess();
        // With no login JSON set, the upload is skipped right away with this reason, so no await
        // is needed.
        assertTrue(upload().contains("ChlVerifyJSON is null"));
        loginJson("12", "abc");
        sdk.ntGameLoginSuccess();
        await(() -> upload().contains("\"code\":0"));
        // A second success for the same role is skipped, and so is one where IS_EASE_ACCOUNT is 1.
        sdk.ntGameLoginSuccess();
        assertTrue(upload().contains("not need upload role info"));
        sdk.setPropInt("IS_EASE_ACCOUNT", 1);
        sdk.ntGameLoginSuccess();
        assertTrue(upload().contains("is not channel account"));
    }

    @Test
    public void channelRedirectOpensLoginPageAndBackEndsLoginWith1() throws Exception {
        init();
        // The redirect needs both a guide URL and a grey hit; without them ntLogin goes straight
        // to the channel login, as loginWithoutUrlIsRawChannelLogin shows.
        sdk.setPropStr("CHANNEL_GUIDE_URL_V2", GUIDE);
        sdk.setPropInt("CHANNEL_GREY_HIT", 1);
        sdk.setPropStr("TRANS_ID", "t9");
        sdk.ntLogin();
        idle();
        Uri url = page();
        assertEquals("/guide", url.getPath());
        assertEquals("/upgrade-to-netease/guide", url.getFragment());
        assertEquals("g100", url.getQueryParameter("game_id"));
        assertEquals("huawei", url.getQueryParameter("login_channel"));
        assertEquals("t9", url.getQueryParameter("transid"));
        assertEquals(sdk.getUdid(), url.getQueryParameter("udid"));
        assertEquals("https://localhost", url.getQueryParameter("jf_gas3_url"));
        // Without CHANNEL_ENC_DATA_V1 this is 2; once the config's enc data is set, the page gets
        // it with version 1.
        assertEquals("2", url.getQueryParameter("enc_version_code"));
        assertEquals("0", url.getQueryParameter("need_choose_account"));
        assertEquals("0", url.getQueryParameter("is_ban"));
        assertEquals("1", url.getQueryParameter("change_package"));
        // While the guide page is open no login callback has fired yet.
        assertEquals("[init 0]", got.toString());
        // Pressing back on the page's dialog ends the login with code 1 and sets NT_ERROR_CODE to
        // 10000.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals("[init 0, login 1]", got.toString());
        assertEquals("10000", sdk.getPropStr("NT_ERROR_CODE"));
        // the enc data of the config wins over the ticket
        sdk.setPropStr("CHANNEL_ENC_DATA_V1", "E1");
        // The login job with an explicit url opens the page directly instead of going through
        // ntLogin.
        toUni("login", ",\"url\":\"" + GUIDE + "\"");
        assertEquals("E1", page().getQueryParameter("enc_data"));
        assertEquals("1", page().getQueryParameter("enc_version_code"));
    }

    @Test
    public void loginWithoutUrlIsRawChannelLogin() {
        init();
        toUni("login", "");
        assertNull(page());
        assertEquals("[init 0, login 0]", got.toString());
        // A login job without url falls back to the channel login and leaves REQUEST_RAW_LOGIN at
        // 0.
        assertEquals(0, sdk.getPropInt("REQUEST_RAW_LOGIN", -1));
    }

    @Test
    public void openManagerOpensChooseAccountPage() {
        init();
        sdk.setPropStr("CHANNEL_GUIDE_URL_V2", GUIDE);
        sdk.setPropInt("CHANNEL_GREY_HIT", 1);
        sdk.setPropStr("NT_ERROR_CODE", "10000");
        sdk.ntOpenManager();
        idle();
        assertEquals("/upgrade-to-netease/choose-account", page().getFragment());
        assertEquals("g100", page().getQueryParameter("game_id"));
        // Unlike the guide page, the choose-account page carries no need_choose_account, and
        // opening it clears NT_ERROR_CODE.
        assertNull(page().getQueryParameter("need_choose_account"));
        assertEquals("", sdk.getPropStr("NT_ERROR_CODE"));
    }

    @Test
    public void rawLoginAndLoginChannelBypassRedirectAndRestoreExitView() {
        // FEATURE_EXIT_VIEW is set before init so the test can see loginDone turn it off and
        // rawLogin bring it back.
        sdk.setPropInt("FEATURE_EXIT_VIEW", 1);
        init();
        sdk.setPropStr("CHANNEL_GUIDE_URL_V2", GUIDE);
        sdk.setPropInt("CHANNEL_GREY_HIT", 1);
        toUni("loginDone", ",\"loginDone_code\":0");
        assertEquals(0, sdk.getPropInt("FEATURE_EXIT_VIEW", -1));
        // rawLogin and loginChannel both log in without a page even though a guide URL and grey
        // hit are set; rawLogin also stores need_choose_account 1.
        toUni("rawLogin", "");
        assertNull(page());
        assertEquals("[init 0, login 0, login 0]", got.toString());
        assertEquals(1, sdk.getPropInt("FEATURE_EXIT_VIEW", -1));
        assertEquals(1, store().getInt("need_choose_account", 0));
        assertEquals(0, sdk.getPropInt("REQUEST_RAW_LOGIN", -1));
        toUni("loginChannel", "");
        assertNull(page());
        assertEquals("[init 0, login 0, login 0, login 0]", got.toString());
        assertEquals(0, sdk.getPropInt("REQUEST_LOGIN_CHANNEL", -1));
    }

    @Test
    public void loginDoneCodesFromPage() {
        init();
        // Codes 0, 13 and 130 all count as a successful ease-account login: UIN and
        // IS_EASE_ACCOUNT are set, and the code is passed on as the login callback code.
        for (int code : new int[] {0, 13, 130}) {
            toUni("loginDone", ",\"loginDone_code\":" + code + ",\"UIN\":\"u" + code + "\",\"SESSION\":\"s1\"");
            assertEquals("u" + code, sdk.getPropStr("UIN"));
            assertEquals(1, sdk.getPropInt("IS_EASE_ACCOUNT", 0));
        }
        assertEquals("s1", sdk.getPropStr("SESSION"));
        // The request's own keys, methodId and loginDone_code, are not left behind as SDK
        // properties.
        assertEquals("", sdk.getPropStr("methodId"));
        assertEquals("", sdk.getPropStr("loginDone_code"));
        // Code 5 fails the login: the callback gets 5, NT_ERROR_CODE becomes 10000 and UIN is
        // cleared.
        toUni("loginDone", ",\"loginDone_code\":5");
        assertEquals("[init 0, login 0, login 13, login 130, login 5]", got.toString());
        assertEquals("10000", sdk.getPropStr("NT_ERROR_CODE"));
        assertEquals("", sdk.getPropStr("UIN"));
    }

    /**
     * SHA-256 of the udid's default-charset bytes; the first four bytes are read big-endian as an
     * int, made absolute and reduced mod 10000, e.g. bytes 00 00 30 39 give 12345 and bucket 2345.
     */
    static int bucket(String udid) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(udid.getBytes());
        return Math.abs(new BigInteger(1, new byte[] {h[0], h[1], h[2], h[3]}).intValue()) % 10000;
    }

    @Test
    public void computeGreyHitHashesUdidAgainstThresholdAndKeepsHit() throws Exception {
        init();
        int bucket = bucket(sdk.getUdid());
        // A threshold equal to the bucket is a miss, while bucket + 1 is a hit, so a hit means
        // bucket < threshold.
        sdk.setPropInt("CHANNEL_GREY_THRESHOLD", bucket);
        toUni("computeGreyHit", "");
        assertEquals(0, sdk.getPropInt("CHANNEL_GREY_HIT", -1));
        // While this marker file exists the hit is 1; after it is deleted the miss returns, so the
        // marker-forced hit is not stored.
        File file = new File(act.getFilesDir(), "channel_ban/CHANNEL_GREY_HIT");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        toUni("computeGreyHit", "");
        assertEquals(1, sdk.getPropInt("CHANNEL_GREY_HIT", -1));
        assertTrue(file.delete());
        toUni("computeGreyHit", "");
        assertEquals(0, sdk.getPropInt("CHANNEL_GREY_HIT", -1));
        sdk.setPropInt("CHANNEL_GREY_THRESHOLD", bucket + 1);
        toUni("computeGreyHit", "");
        assertEquals(1, sdk.getPropInt("CHANNEL_GREY_HIT", -1));
        // A threshold hit is stored as grey_hit "1", and from then on even threshold 0 still
        // yields a hit.
        assertEquals("1", store().getString("grey_hit", ""));
        sdk.setPropInt("CHANNEL_GREY_THRESHOLD", 0);
        toUni("computeGreyHit", "");
        assertEquals(1, sdk.getPropInt("CHANNEL_GREY_HIT", -1));
    }

    @Test
    public void easeAccountPaysOnCashierPage() throws Exception {
        StubServer.start();
        init();
        // A loginDone with WEB_SESSION makes this an ease account, and the order server later
        // receives ws1 as the token.
        toUni("loginDone", ",\"loginDone_code\":0,\"WEB_SESSION\":\"ws1\"");
        OrderInfo order = new OrderInfo("gem60");
        order.setCount(1);
        sdk.ntCheckOrder(order);
        // The order is created on StubServer before the cashier opens, so the test waits for the
        // page.
        await(() -> page() != null);
        assertEquals("/cashier", page().getPath());
        assertEquals(order.getOrderId(), page().getQueryParameter("sn"));
        assertEquals("1", page().getQueryParameter("is_h5pay"));
        Map<String, String> created = OrderEndpoints.order(order.getOrderId());
        assertEquals("true ws1 a", created.get("is_h5_cashier") + " " + created.get("token") + " " + created.get("mpay_platform"));
        // closeNativePay with code 0 ends the order with status 2.
        toUni("closeNativePay", ",\"code\":0");
        assertEquals("[init 0, login 0, order 2]", got.toString());
    }

    @Test
    public void toUniPayCreatesTheOrderAndOpensItsCashier() throws Exception {
        StubServer.start();
        init();
        List<String> failed = new ArrayList<>();
        // Records failures as "code msg" so the two bad orders can be counted.
        Callback<OrderInfo> cb = new Callback<OrderInfo>() {
            public void onSuccess(OrderInfo o) { }
            public void onFailed(int code, String msg, JSONObject data) { failed.add(code + " " + msg); }
        };
        OrderInfo order = new OrderInfo("gem60");
        order.setCount(2);
        // Calling ToUni.pay directly still creates the order on the server, with pay_channel
        // netease, and opens its cashier with the count.
        ToUni.getInstance().pay(act, order, "huawei", "", cb);
        await(() -> page() != null);
        assertEquals(order.getOrderId(), page().getQueryParameter("sn"));
        assertEquals("2", page().getQueryParameter("count"));
        assertEquals("netease", OrderEndpoints.order(order.getOrderId()).get("pay_channel"));
        // the pay server refuses an order without product: status 3, and the caller hears why
        OrderInfo bad = new OrderInfo("");
        ToUni.getInstance().pay(act, bad, "huawei", "", cb);
        // This second empty order is a separate object, so it gets its own onFailed.
        ToUni.getInstance().pay(act, new OrderInfo(""), "huawei", "", cb);
        await(() -> failed.size() >= 2);
        // one onFailed per order
        assertEquals("[3 goodsid wanted, 3 goodsid wanted]", failed.toString());
        assertEquals(3, bad.getOrderStatus());
    }

    @Test
    public void closeNativePayBackAndEmptyCashierCodes() {
        init();
        // Takes the to_uni SdkBase from the instance map so checkOrder goes straight to the
        // module.
        SdkBase toUni = ((SdkBase) sdk).getSdkInstMap().get("to_uni");
        OrderInfo order = new OrderInfo("gem60");
        // The cashier URL travels in the order's etc field; with it the module opens the page in a
        // dialog.
        order.setOrderEtc("https://localhost/cashier?sn=1");
        toUni.checkOrder(order);
        idle();
        // Closing the cashier with back gives status 11, while closeNativePay code 7 gives 3.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(11, order.getOrderStatus());
        toUni.checkOrder(order);
        idle();
        toUni("closeNativePay", ",\"code\":7");
        assertEquals(3, order.getOrderStatus());
        OrderInfo noUrl = new OrderInfo("gem60");
        // An order without a cashier URL fails at once, with "cashierUrl is empty" as its reason.
        toUni.checkOrder(noUrl);
        idle();
        assertEquals("[init 0, order 11, order 3, order 3]", got.toString());
        assertEquals("cashierUrl is empty", noUrl.getOrderErrReason());
    }

    @Test
    public void migrateEncDataUploadsOnceAndReplies() throws Exception {
        StubServer.start();
        init();
        String more = ",\"enc_data\":[\"a\",\"b\"]";
        toUni("migrateEncData", more);
        await(() -> got.toString().contains("migrateEncData"));
        JSONObject reply = reply("migrateEncData");
        assertEquals(0, reply.getInt("errorCode"));
        String ticket = new JSONObject(reply.getString("result")).getString("ticket");
        assertEquals(ticket, sdk.getPropStr("TO_UNI_TICKET"));
        assertEquals(ticket, store().getString("ticket", ""));
        // uni_d_hash is the MD5 of the exact JSON text of enc_data, written as 32 hex digits;
        // %032x keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("[\"a\",\"b\"]".getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), store().getString("uni_d_hash", ""));
        toUni("migrateEncData", more);
        await(() -> got.toString().contains("migrateEncData"));
        // Sending the same data again is refused with errorCode 2 because its hash is already
        // stored.
        assertEquals(2, reply("migrateEncData").getInt("errorCode"));
        toUni("migrateEncData", "");
        await(() -> got.toString().contains("migrateEncData"));
        assertEquals("has no data need to migrate", reply("migrateEncData").getString("errorMsg"));
        // Every reply has been taken out of got, so none are pending.
        assertFalse(got.toString().contains("migrateEncData"));
        // data whose upload failed is sent again after a ticket-only migration succeeded
        StubServer.stop();
        // With the server stopped this upload fails; its reply is read only to clear it from got.
        toUni("migrateEncData", ",\"enc_data\":[\"c\"]");
        await(() -> got.toString().contains("migrateEncData"));
        reply("migrateEncData");
        StubServer.start();
        for (String m : new String[] {",\"ticket\":\"T1\"", ",\"enc_data\":[\"c\"]"}) {
            toUni("migrateEncData", m);
            await(() -> got.toString().contains("migrateEncData"));
            assertEquals(0, reply("migrateEncData").getInt("errorCode"));
        }
    }
}
