/*
 * Tests GameSDKBase's static registry of SDK objects, keyed by class name. createGameSDK builds
 * one from a JSON config and reports whether it initialized; callFunc runs a named function with
 * JSON arguments and returns a JSON string tagged with the function name, or null; destroyGameSDK
 * removes the object. Pushes to the engine appear in EngineOut's text as onGameSDKCallback lines.
 * The UDS SDK runs over Robolectric shadows of LocalSocket and LocalServerSocket, with a
 * SocketPeer answering on the other end.
 */
package com.netease.messiah.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.EngineOut;
import com.netease.messiah.gamesdk.base.GameSDKBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.uds.LocalServerSocketShadow;
import stubs.uds.LocalSocketShadow;
import stubs.uds.SocketPeer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {LocalSocketShadow.class, LocalServerSocketShadow.class})
public class GameSDKTest {
    // Fully qualified class names, used both to load each SDK and as its key in the registry.
    private static final String HUAWEI = "com.netease.messiah.gamesdk.huawei.GameSDK";
    private static final String OPPO = "com.netease.messiah.gamesdk.oppo.GameSDK";
    private static final String SAMSUNG = "com.netease.messiah.gamesdk.samsung.GameSDK";
    private static final String UDS = "com.netease.messiah.gamesdk.uds.GameSDK";
    private EngineOut engine;
    private MessiahNativeActivity activity;

    @Before
    public void setUp() {
        engine = EngineOut.capture();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every name is destroyed after each test, including ones the test never created, so no
        // registered SDK carries into the next test.
        for (String name : new String[] {HUAWEI, OPPO, SAMSUNG, UDS})
            GameSDKBase.destroyGameSDK(name);
        engine.release();
    }

    /** The value of a call's result, after checking that it is tagged with the function's name. */
    private static Object call(String sdk, String func, String args) throws Exception {
        // A call that should fail returns null, so tests that expect null use callFunc directly
        // instead of this helper.
        JSONObject result = new JSONObject(GameSDKBase.callFunc(sdk, func, args));
        assertEquals(func, result.getString("tag"));
        return result.get("value");
    }

    @Test
    public void huaweiRegistersAndPushesPhoneInfo() throws Exception {
        // An empty config fails, while one with useCallback true initializes.
        assertFalse(GameSDKBase.createGameSDK(activity, HUAWEI, "{}"));
        assertTrue(GameSDKBase.createGameSDK(activity, HUAWEI, "{\"useCallback\":true}"));
        // getPhoneInfo returns a JSON string whose package field is the activity's package.
        JSONObject info = new JSONObject((String) call(HUAWEI, "getPhoneInfo", null));
        assertEquals(activity.getPackageName(), info.getString("package"));
        // The argument is JSON holding a JSON string; a function with no result answers
        // JSONObject.NULL.
        assertEquals(JSONObject.NULL, call(HUAWEI, "updateGameAppInfo", "{\"gameInfoJson\":\"{\\\"fps\\\":60}\"}"));
        // Phone info is also pushed to the engine, tagged PhoneInfo, and the game info sent in
        // updateGameAppInfo reaches the engine too.
        assertTrue(engine.text().contains("engine: onGameSDKCallback(" + HUAWEI + ", {\"tag\":\"PhoneInfo\",\"value\":"));
        assertTrue(engine.text().contains("fps"));
    }

    @Test
    public void oppoAnswersAndPushesStatus() throws Exception {
        assertTrue(GameSDKBase.createGameSDK(activity, OPPO, "{\"useCallback\":true}"));
        assertEquals("2.0", call(OPPO, "getOifaceversion", ""));
        assertEquals(true, call(OPPO, "updateGameInfo", "{\"json\":\"{\\\"scene\\\":1}\"}"));
        // Text that is not JSON gives false instead of an error.
        assertEquals(false, call(OPPO, "updateGameInfo", "{\"json\":\"not json\"}"));
        assertEquals(true, call(OPPO, "applyHardwareResource", "{\"json\":\"{\\\"cpu\\\":2}\"}"));
        // The hardware request is pushed back as systemStatus, wrapped under applied.
        assertTrue(engine.text().contains("engine: onGameSDKCallback(" + OPPO
                + ", {\"tag\":\"systemStatus\",\"value\":\"{\\\"applied\\\":{\\\"cpu\\\":2}}\"})"));
    }

    @Test
    public void samsungInitializesOnlyOnceBound() throws Exception {
        // The first create fails because the binding finishes on the main looper; after idling,
        // the second create succeeds.
        assertFalse(GameSDKBase.createGameSDK(activity, SAMSUNG, "{\"useCallback\":true}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSDKBase.createGameSDK(activity, SAMSUNG, "{\"useCallback\":true}"));
        // The version is compared as a Number, because the parsed JSON value may be an Integer or
        // a Double.
        assertEquals(1.0, ((Number) call(SAMSUNG, "getVersion", null)).doubleValue(), 0);
        // Reason 5 in the game info is pushed to the engine as a systemCallBack with value 5.
        assertEquals(0, call(SAMSUNG, "transferGameInfo", "{\"json\":\"{\\\"reason\\\":5}\"}"));
        // A thread id that is not a number gives -1.
        assertEquals(-1, call(SAMSUNG, "transferThreadId", "{\"json\":\"tid\"}"));
        assertTrue(engine.text().contains("engine: onGameSDKCallback(" + SAMSUNG + ", {\"tag\":\"systemCallBack\",\"value\":5})"));
        GameSDKBase.destroyGameSDK(SAMSUNG);
        // After destroyGameSDK the name is unknown, and callFunc gives null.
        assertNull(GameSDKBase.callFunc(SAMSUNG, "getVersion", null));
    }

    @Test
    public void udsTalksToItsPeerAndIsDestroyed() throws Exception {
        // no peer listens: the connect fails
        assertFalse(GameSDKBase.createGameSDK(activity, UDS, "{\"name\":\"test_peer\",\"namespace\":\"ABSTRACT\",\"useCallback\":true}"));
        // The connect also fails when the namespace is left out.
        assertFalse(GameSDKBase.createGameSDK(activity, UDS, "{\"name\":\"test_peer\"}"));
        SocketPeer peer = new SocketPeer("test_peer");
        peer.start();
        try {
            // With useCallback false no receive thread runs, so the peer's answer has to be polled
            // through readSocket.
            assertTrue(GameSDKBase.createGameSDK(activity, UDS, "{\"name\":\"test_peer\",\"namespace\":\"ABSTRACT\",\"useCallback\":false}"));
            assertEquals(JSONObject.NULL, call(UDS, "writeSocket", "{\"info\":\"ping\"}"));
            // readSocket is polled every 20 ms, for up to 10 seconds, until it returns non-empty
            // text. The peer answers the 4-byte ping with "got 4 bytes: ping".
            String answer = "";
            for (long end = System.currentTimeMillis() + 10000; answer.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
                answer = (String) call(UDS, "readSocket", null);
            assertEquals("got 4 bytes: ping", answer);
            // initialized again with the receive thread, which hands the peer's answers to the engine
            assertTrue(GameSDKBase.createGameSDK(activity, UDS, "{\"name\":\"test_peer\",\"namespace\":\"ABSTRACT\",\"useCallback\":true}"));
            call(UDS, "writeSocket", "{\"info\":\"pong\"}");
            String pushed = "engine: onGameSDKCallback(" + UDS + ", {\"tag\":\"Input\",\"value\":\"got 4 bytes: pong\"})";
            // Waits up to 10 seconds for the pushed line; the assert below prints the captured
            // text if the line never came.
            for (long end = System.currentTimeMillis() + 10000; !engine.text().contains(pushed) && System.currentTimeMillis() < end; Thread.sleep(20)) { }
            assertTrue(engine.text(), engine.text().contains(pushed));
            // Destroy runs on its own thread, so a destroy that never returns fails the test after
            // 10 seconds instead of blocking the run.
            Thread destroy = new Thread(() -> GameSDKBase.destroyGameSDK(UDS));
            destroy.start();
            destroy.join(10000);
            assertFalse("destroyGameSDK did not return", destroy.isAlive());
        } finally {
            // The peer is closed even when an assert fails, so its listening socket does not
            // outlive the test.
            peer.close();
        }
    }

    @Test
    public void callsMapJsonArgumentsByDeclaredNames() throws Exception {
        // A class that cannot be loaded fails creation, and calling it gives null.
        assertFalse(GameSDKBase.createGameSDK(activity, "com.netease.messiah.gamesdk.none.GameSDK", "{}"));
        assertNull(GameSDKBase.callFunc("com.netease.messiah.gamesdk.none.GameSDK", "getVersion", null));
        assertTrue(GameSDKBase.createGameSDK(activity, OPPO, "{\"useCallback\":false}"));
        // Arguments are matched to the function's declared parameter names, so an unknown key
        // gives null.
        assertNull(GameSDKBase.callFunc(OPPO, "updateGameInfo", "{\"other\":\"{}\"}"));
        // initialize is not callable through callFunc; it gives null, as an unknown function does.
        assertNull(GameSDKBase.callFunc(OPPO, "initialize", "{\"args\":\"{}\"}"));
        assertNull(GameSDKBase.callFunc(OPPO, "noSuchFunc", null));
    }
}
