/*
 * Robolectric tests of SceneClient's receiver registration and scene delivery, run against a
 * SceneServer reached through ServiceManagerShadow. Each receiver made by receiver() appends
 * "receiverId:sceneId:name" to received, and JUnit makes a new test instance for each test, so
 * every test starts from an empty list. The client singleton keeps its receivers from one test to
 * the next, which is why the tests unregister theirs at the end.
 */
package com.meizu.flyme.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.gamesdk.base.GameSDKBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.scene.SceneServer;
import stubs.scene.ServiceManagerShadow;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ServiceManagerShadow.class)
public class SceneClientTest {
    /** The client is one per process, so the service it found stays for every test. */
    private static SceneServer server;
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        // server is static, so this install runs only before the first test; the death test below
        // replaces the server.
        if (server == null)
            server = SceneServer.install("/system/scene/raw.dat", "/system/scene/scene.bin");
    }

    /**
     * Builds a receiver for the given scene ids whose callback records which receiver got which
     * scene.
     */
    private SceneReceiver receiver(int... ids) {
        SceneReceiver receiver = new SceneReceiver() {
            @Override
            public void onReceiver(Scene scene) {
                received.add(getId() + ":" + scene.getSceneId() + ":" + scene.getName());
            }
        };
        for (int id : ids)
            receiver.addScene(id);
        return receiver;
    }

    @Test
    public void registeredReceiverGetsNotifiedScene() {
        SceneClient client = SceneClient.getInstance();
        SceneReceiver receiver = receiver(SceneInfo.NETEASE_LOGIN_ID);
        client.registerSceneReceiver(receiver);
        client.notifyScene(new Scene(SceneInfo.NETEASE_LOGIN_ID, SceneInfo.NETEASE_LOGIN, "game"));
        client.notifyScene(new Scene(SceneInfo.NETEASE_MAIN_CITY_ID, SceneInfo.NETEASE_MAIN_CITY, "game"));
        // Only the login scene is among the receiver's ids, so the main-city scene is not
        // delivered and one entry remains.
        assertEquals(1, received.size());
        assertTrue(received.get(0).endsWith(":" + SceneInfo.NETEASE_LOGIN_ID + ":Netease_login"));

        ResourceInfo info = client.getResourceInfo();
        assertEquals("/system/scene/raw.dat", info.rawResource);
        assertTrue(info.sceneNum >= 1);

        client.unregisterSceneReceiver(receiver);
        // After unregistering, the same login scene reaches no one, and the count stays 1.
        client.notifyScene(new Scene(SceneInfo.NETEASE_LOGIN_ID, SceneInfo.NETEASE_LOGIN, "game"));
        assertEquals(1, received.size());
    }

    @Test
    public void sharedSceneStaysWhileAnotherReceiverNeedsIt() {
        SceneClient client = SceneClient.getInstance();
        // a wants lobby and playing, and b wants playing and victory; after b leaves, playing must
        // still reach a, while victory, which only b wanted, reaches no one, and neither does the
        // negative id.
        SceneReceiver a = receiver(SceneInfo.TENCENT_GAME_LOBBY_ID, SceneInfo.TENCENT_GAME_PLAYING_ID);
        SceneReceiver b = receiver(SceneInfo.TENCENT_GAME_PLAYING_ID, SceneInfo.TENCENT_GAME_VICTORY_ID);
        client.registerSceneReceiver(a);
        client.registerSceneReceiver(b);
        client.unregisterSceneReceiver(b);
        client.notifyScene(new Scene(SceneInfo.TENCENT_GAME_PLAYING_ID, SceneInfo.TENCENT_GAME_PLAYING, "game"));
        client.notifyScene(new Scene(SceneInfo.TENCENT_GAME_VICTORY_ID, SceneInfo.TENCENT_GAME_VICTORY, "game"));
        client.notifyScene(new Scene(-1, "negative", "game"));
        assertEquals(1, received.size());
        assertEquals(a.getId() + ":" + SceneInfo.TENCENT_GAME_PLAYING_ID + ":tencent_game_playing", received.get(0));
        client.unregisterSceneReceiver(a);
    }

    @Test
    public void meizuAdapterNotifiesAndReadsSceneData() throws Exception {
        // The class name both creates the adapter through GameSDKBase and routes each callFunc to
        // it.
        String meizu = "com.netease.messiah.gamesdk.meizu.GameSDK";
        MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        SceneClient.getInstance().registerSceneReceiver(receiver(SceneInfo.NETEASE_SELECT_HERO_ID));
        assertTrue(GameSDKBase.createGameSDK(activity, meizu, null));
        // The adapter turns this JSON into a delivered Scene; the nested extra object, with a
        // number, a string and an array, must not stop delivery.
        GameSDKBase.callFunc(meizu, "notifyScene", "{\"id\":" + SceneInfo.NETEASE_SELECT_HERO_ID
                + ",\"name\":\"Netease_select_hero\",\"type\":\"game\",\"extra\":{\"hero\":7,\"nick\":\"a\",\"list\":[1]}}");
        assertEquals(1, received.size());
        assertTrue(received.get(0).endsWith(":Netease_select_hero"));
        // getSceneInfo answers {"value": ...}: the name of a scene-id constant gives its id, while
        // CLASS_NUM gives a JSON null.
        assertEquals(SceneInfo.NETEASE_SELECT_HERO_ID, new JSONObject(GameSDKBase.callFunc(meizu, "getSceneInfo", "{\"name\":\"NETEASE_SELECT_HERO_ID\"}")).getInt("value"));
        assertTrue(new JSONObject(GameSDKBase.callFunc(meizu, "getSceneInfo", "{\"name\":\"CLASS_NUM\"}")).isNull("value"));
        // getResourceInfo answers with the bin path the server was installed with.
        assertEquals("/system/scene/scene.bin", new JSONObject(GameSDKBase.callFunc(meizu, "getResourceInfo", "{\"name\":\"binResource\"}")).getString("value"));
        GameSDKBase.destroyGameSDK(meizu);
    }

    @Test
    public void receiversAreRegisteredAgainWithTheNextService() throws Exception {
        SceneClient client = SceneClient.getInstance();
        SceneReceiver a = receiver(SceneInfo.NETEASE_SHOW_HEROS_ID);
        client.registerSceneReceiver(a);
        // The service dies; a new one comes up before the retry 500 ms later.
        Constructor<?> watcher = Class.forName(SceneClient.class.getName() + "$DeathWatcher").getDeclaredConstructor(SceneClient.class);
        watcher.setAccessible(true);
        ((IBinder.DeathRecipient) watcher.newInstance(client)).binderDied();
        // Assigning the static field makes later tests keep this new server.
        server = SceneServer.install("/system/scene/raw.dat", "/system/scene/scene.bin");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        client.notifyScene(new Scene(SceneInfo.NETEASE_SHOW_HEROS_ID, SceneInfo.NETEASE_SHOW_HEROS, "game"));
        // One delivery shows that a was registered again with the new service.
        assertEquals(1, received.size());
        client.unregisterSceneReceiver(a);
    }

    @Test
    public void receiverLeavingInItsCallbackSkipsNoOther() {
        final SceneClient client = SceneClient.getInstance();
        SceneReceiver once = new SceneReceiver() {
            @Override
            public void onReceiver(Scene scene) {
                received.add("once");
                // Leaving from inside the callback must not make the client skip the next receiver
                // of the same scene.
                client.unregisterSceneReceiver(this);
            }
        };
        once.addScene(SceneInfo.TENCENT_GAME_LOBBY_ID);
        SceneReceiver other = receiver(SceneInfo.TENCENT_GAME_LOBBY_ID);
        client.registerSceneReceiver(once);
        client.registerSceneReceiver(other);
        client.notifyScene(new Scene(SceneInfo.TENCENT_GAME_LOBBY_ID, SceneInfo.TENCENT_GAME_LOBBY, "game"));
        assertEquals(2, received.size());
        client.unregisterSceneReceiver(other);
    }

    @Test
    public void receiverRefusedAt25GetsNoScene() {
        SceneClient client = SceneClient.getInstance();
        SceneReceiver[] receivers = new SceneReceiver[26];
        for (int i = 0; i < 26; i++) {
            // Receivers 0 to 24 want the starting scene and the 26th wants updating; with 25
            // already in, the 26th is refused, so the updating scene reaches no one.
            receivers[i] = receiver(i < 25 ? SceneInfo.TENCENT_GAME_STARTING_ID : SceneInfo.TENCENT_GAME_UPDATING_ID);
            client.registerSceneReceiver(receivers[i]);
        }
        client.notifyScene(new Scene(SceneInfo.TENCENT_GAME_UPDATING_ID, SceneInfo.TENCENT_GAME_UPDATING, "game"));
        assertEquals(0, received.size());
        // All 26 are unregistered, the refused one included, so later tests do not start at the
        // limit.
        for (SceneReceiver receiver : receivers)
            client.unregisterSceneReceiver(receiver);
    }
}
