/*
 * Tests SdkBase's shared jobs through the real channel that SdkMgr builds for the game activity. A
 * TestModule is placed in the channel's module map under "mod", so each test can see what the base
 * forwards to modules and what goes to the game. setUp resets HmsStub and IapClient before
 * building the activity, and sends the game's extend callbacks to game. Asynchronous answers are
 * drained with SdkhuaweiTest's idle() and await().
 */
package com.netease.ntunisdk.base;

import static com.netease.ntunisdk.SdkhuaweiTest.await;
import static com.netease.ntunisdk.SdkhuaweiTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.hms.HmsStub;
import stubs.server.StubServer;

/** The base's jobs through the game activity, SdkMgr and the real channel (Sdkhuawei). */
@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    /**
     * Init or login result codes, in the order the listeners received them.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> game = new ArrayList<String>();
    private SdkBase ch;
    private TestModule mod;

    @Before
    public void setUp() {
        HmsStub.reset();
        IapClient.reset();
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        ch = (SdkBase) SdkMgr.getInst();
        mod = new TestModule(ch.myCtx);
        // The module is put straight into the map, so routing to "mod" reaches it without a
        // modules config.
        ch.getSdkInstMap().put("mod", mod);
        ch.setExtendFuncListener(game::add);
    }

    @Test
    public void propsKeepOneValueForStringsAndInts() throws Exception {
        // The string and int views share one value. " 12" reads as 12, int 7 reads back as "7",
        // and an unparsable "x" gives the default 5.
        ch.setPropStr("N", " 12");
        assertEquals(12, ch.getPropInt("N", 0));
        ch.setPropInt("N", 7);
        assertEquals("7", ch.getPropStr("N"));
        ch.setPropStr("N", "x");
        assertEquals(5, ch.getPropInt("N", 5));
        ch.setFeature("FEATURE_A", true);
        assertTrue(ch.hasFeature("FEATURE_A"));
        ch.setFeature("FEATURE_A", false);
        assertFalse(ch.hasFeature("FEATURE_A"));
        // the config file's plain values are the channel's props
        assertEquals("https://localhost", ch.getPropStr("UNISDK_JF_GAS3_URL"));
        // a config: modules by class name (a missing one skipped), each reads its own keys
        SdkBase other = (SdkBase) SdkMgr.init(ch.myCtx, new JSONObject("{\"channel\":\"com.netease.ntunisdk.Sdkhuawei\","
                + "\"modules\":[\"com.netease.ntunisdk.base.TestModule\",\"no.such.Module\"],\"MOD_KEY\":\"m\"}"));
        // Only the module class that exists is created, and its doSepcialConfigVal copies MOD_KEY
        // alone. A plain key of the channel's config, such as UNISDK_JF_GAS3_URL, therefore reads
        // as "" in the module.
        assertEquals("[mod]", other.getSdkInstMap().keySet().toString());
        assertEquals("m", other.getSdkInstMap().get("mod").getPropStr("MOD_KEY"));
        assertEquals("", other.getSdkInstMap().get("mod").getPropStr("UNISDK_JF_GAS3_URL"));
    }

    @Test
    public void initRunsModulesThenChannelAndReportsToGame() throws Exception {
        ch.ntInit(codes::add);
        await(() -> !codes.isEmpty());
        assertEquals("[0]", codes.toString());
        assertTrue(ch.hasInit);
        // The module's init runs first, then the modules get an sdkInitFinish extend request.
        assertEquals("init", mod.calls.get(0));
        assertEquals("sdkInitFinish", new JSONObject(mod.calls.get(1)).getString("methodId"));
        // a second ntInit does not init again and reports 0
        ch.ntInit(codes::add);
        // A second ntInit does not run the module's init again.
        assertEquals(1, Collections.frequency(mod.calls, "init"));
        idle();
        assertEquals("[0, 0]", codes.toString());
    }

    @Test
    public void startupDialogHoldsInitResultUntilClosed() throws Exception {
        // While the startup dialog is shown, the init result is held: 0 is stored in
        // heldInitResult and the game gets nothing. After SHOW_MS on the looper clock, the result
        // is delivered and the holder goes back to -1.
        ch.setFeature("FEATURE_STARTUP_DIALOG", true);
        ch.ntInit(codes::add);
        idle();
        assertTrue(codes.isEmpty());
        assertEquals(0, ch.heldInitResult.get());
        // idleFor moves the paused looper's clock forward, which runs the delayed task that closes
        // the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartupDialog.SHOW_MS));
        assertEquals("[0]", codes.toString());
        assertEquals(-1, ch.heldInitResult.get());
    }

    @Test
    public void loginDoneReachesGameAndResetForgetsTheAccount() throws Exception {
        // Init gets an empty listener; only the login codes that follow are recorded.
        ch.ntInit(c -> { });
        SdkMgr.getInst().setLoginListener(codes::add);
        SdkMgr.getInst().ntLogin();
        await(() -> !codes.isEmpty());
        assertEquals("[0]", codes.toString());
        assertTrue(ch.hasLogin());
        JSONObject sauth = new JSONObject(ch.getPropStr("SAUTH_JSON"));
        assertEquals(ch.getLoginUid(), sauth.getString("username"));
        assertTrue(sauth.has("timestamp"));
        // SdkToUni reaches the game's listener through this private field
        Field f = SdkBase.class.getDeclaredField("loginListener");
        f.setAccessible(true);
        ((OnLoginDoneListener) f.get(ch)).loginDone(13);
        // Calling that field's listener with 13 reaches the game's listener unchanged.
        assertEquals("[0, 13]", codes.toString());

        // The realm set through setJFSauth survives resetCommonProp. The next loginDone(0) builds
        // a SAUTH_JSON that carries realm r1 but no timestamp.
        ch.setJFSauth("realm", "r1", true);
        ch.resetCommonProp();
        assertFalse(ch.hasLogin());
        assertEquals("", ch.getPropStr("UIN"));
        assertEquals("", ch.getPropStr("SAUTH_JSON"));
        ch.loginDone(0);
        sauth = new JSONObject(ch.getPropStr("SAUTH_JSON"));
        assertEquals("r1", sauth.getString("realm"));
        assertFalse(sauth.has("timestamp"));
    }

    @Test
    public void extendFuncGoesWhereItsChannelSays() throws Exception {
        // An extend request addressed to this channel is answered by the channel, and the module
        // sees nothing.
        ch.ntExtendFunc("{\"methodId\":\"getPlayerDuration\",\"channel\":\"huawei\",\"unisdkChannelAAS\":true}");
        assertEquals(1, game.size());
        assertEquals(0, new JSONObject(game.get(0)).getInt("respCode"));
        assertTrue(mod.calls.isEmpty());
        ch.ntExtendFunc("{\"methodId\":\"a\",\"channel\":\"mod\"}");
        // Requests for "mod", and requests with no channel, both reach the module; neither sends
        // anything to the game.
        ch.ntExtendFunc("{\"methodId\":\"b\"}");
        assertEquals(2, mod.calls.size());
        assertEquals(game.toString(), 1, game.size());
        // What a module sends through extendFuncCall reaches the game's extend listener.
        mod.extendFuncCall("{\"methodId\":\"x\"}");
        assertEquals(game.toString(), 2, game.size());
        ch.ntGameLoginSuccess();
        assertTrue(mod.calls.contains("gameLoginSuccess"));
    }

    @Test
    public void orderIsCreatedThenCheckedAndOnlyAnAcceptedPaymentStaysPaid() throws Exception {
        // This test starts and stops the server itself, in the finally block, so a failed
        // assertion still shuts it down.
        StubServer.start();
        try {
            List<OrderInfo> done = new ArrayList<OrderInfo>();
            ch.setOrderListener(done::add);
            ch.ntInit(c -> { });
            OrderInfo order = new OrderInfo("gem60");
            ch.ntCheckOrder(order);
            await(() -> done.size() == 1);
            // created on the order server, then the channel's billing answered unpaid
            assertEquals(3, order.getOrderStatus());
            // The order server creates the id with the "g100-" prefix, and the channel's billing
            // then answers unpaid, which gives status 3.
            assertTrue(order.getOrderId().startsWith("g100-"));
            // a paid answer whose proof the order server does not accept ends failed
            order.setOrderStatus(2);
            order.setSignature(new JSONObject().put("inAppDataSignature", "forged").put("inAppPurchaseData",
                    new JSONObject().put("purchaseState", 0).put("developerPayload", order.getOrderId()).toString()).toString());
            // A status-2 answer with a forged signature is checked against the order server, which
            // refuses it. The order ends at 3 with the server's reason.
            ch.checkOrderDone(order);
            await(() -> done.size() == 2);
            assertEquals(3, order.getOrderStatus());
            assertEquals("order server: unpaid", order.getOrderErrReason());
            // the order server refuses an order without product: status 3, the channel never asked
            OrderInfo bad = new OrderInfo("");
            ch.ntCheckOrder(bad);
            await(() -> done.size() == 3);
            assertEquals(3, bad.getOrderStatus());
            // The server refuses an empty product before any id exists, so the order id stays
            // null.
            assertNull(bad.getOrderId());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void queueAnswersNullAfterRetriesFail() throws Exception {
        AtomicReference<String> body = new AtomicReference<String>("unset");
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.url = "http://127.0.0.1:9/none";
        // leftRetry counts down on each failed attempt, from 2 to -1, before the callback is
        // called once with a null body.
        item.leftRetry = 2;
        item.bSync = Boolean.TRUE;
        item.callback = (b, url) -> {
            body.set(b);
            return false;
        };
        HTTPQueue.getInstance("T").addItem(item);
        await(() -> !"unset".equals(body.get()));
        assertNull(body.get());
        assertEquals(-1, item.leftRetry);
    }

    @Test
    public void modulesManagerRoutesRequestAndAnswer() {
        List<String> seen = new ArrayList<String>();
        ModulesManager mm = ModulesManager.getInst();
        // extendFunc returns false when no module is registered under that name.
        assertFalse(mm.extendFunc("a", "nobody", "{}"));
        mm.addModuleCallback("a", "echo", (s, t, d) -> seen.add("old"));
        // A second callback for the same pair replaces the first one, so "old" is never recorded.
        mm.addModuleCallback("a", "echo", (s, t, d) -> seen.add(s + ">" + t + " " + d));
        // The echo module answers through mm.callback with "!" appended, so the request "x" from
        // "a" comes back to "a" as "x!".
        mm.addModule("echo", (s, t, d) -> mm.callback(s, t, d + "!"));
        assertTrue(mm.extendFunc("a", "echo", "x"));
        assertEquals("[a>echo x!]", seen.toString());
    }
}
