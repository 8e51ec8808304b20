/*
 * Creates each vendor adapter by class name through GameSDKBase, calls its functions with JSON
 * argument strings, and prints what each call returns. It then drives SceneClient directly and
 * through the scene adapter. SceneServer.install runs before any adapter or scene call. The socket
 * part starts its SocketPeer before creating the adapter, and destroys the adapter before closing
 * the peer.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meizu.flyme.scene.ResourceInfo;
import com.meizu.flyme.scene.Scene;
import com.meizu.flyme.scene.SceneClient;
import com.meizu.flyme.scene.SceneInfo;
import com.meizu.flyme.scene.SceneReceiver;
import com.netease.messiah.gamesdk.base.GameSDKBase;

import stubs.scene.SceneServer;
import stubs.uds.SocketPeer;

/**
 * What the game engine does with the vendor game-SDK adapters (GameSDKBase: by class name, with
 * JSON arguments) and what a game does with the scene client. Results pushed by a vendor service
 * reach the engine stand-in, which prints them as "engine: onGameSDKCallback(...)". The device's
 * scene_server is the stand-in SceneServer, and the uds adapter's local socket peer is SocketPeer.
 */
public class VendorExample {
  /**
   * Joined with the vendor name and ".GameSDK" to form the adapter class name, so each vendor
   * string must match its adapter's package.
   */
  private static final String PACKAGE = "com.netease.messiah.gamesdk.";

  public static void run(Activity activity) throws Exception {
    SceneServer.install("/system/etc/scene/raw.dat", "/system/etc/scene/scene.bin");

    sdk(activity, "huawei", "{\"useCallback\":true}");
    call("huawei", "getPhoneInfo", null);
    call("huawei", "updateGameAppInfo", "{\"gameInfoJson\":\"{\\\"fps\\\":60}\"}");

    sdk(activity, "oppo", "{\"useCallback\":true}");
    call("oppo", "getOifaceversion", null);
    call("oppo", "updateGameInfo", "{\"json\":\"{\\\"scene\\\":\\\"battle\\\"}\"}");
    call("oppo", "applyHardwareResource", "{\"json\":\"{\\\"cpu\\\":2}\"}");

    sdk(activity, "samsung", "{\"useCallback\":true}");
    shadowOf(Looper.getMainLooper()).idle();  // the game service binds
    // Created a second time after the looper idle, once the service bind has been processed.
    sdk(activity, "samsung", "{\"useCallback\":true}");
    call("samsung", "getVersion", null);
    call("samsung", "transferGameInfo", "{\"json\":\"{\\\"reason\\\":3}\"}");
    call("samsung", "transferThreadId", "{\"json\":\"{\\\"tid\\\":1234}\"}");
    GameSDKBase.destroyGameSDK(PACKAGE + "samsung.GameSDK");

    // the uds adapter talks to a local socket peer: a write, then the answer read back, then pushed
    SocketPeer peer = new SocketPeer("game_peer");
    peer.start();
    // With useCallback false the answer is fetched by polling readSocket: up to 500 tries 20 ms
    // apart, about 10 s, until it contains "got".
    sdk(activity, "uds", "{\"name\":\"game_peer\",\"namespace\":\"ABSTRACT\",\"useCallback\":false}");
    call("uds", "writeSocket", "{\"info\":\"hello\"}");
    String answer = "";
    for (int i = 0; i < 500 && !answer.contains("got"); i++) {
      Thread.sleep(20);
      answer = GameSDKBase.callFunc(PACKAGE + "uds.GameSDK", "readSocket", null);
    }
    System.out.println("vendor example: uds readSocket -> " + answer);
    // Re-created with useCallback true, so the next write's answer is pushed to the engine rather
    // than read.
    sdk(activity, "uds", "{\"name\":\"game_peer\",\"namespace\":\"ABSTRACT\",\"useCallback\":true}");
    call("uds", "writeSocket", "{\"info\":\"pushed\"}");
    Thread.sleep(2500);  // the receive thread reads once a second
    // Destroyed before the peer closes, so the adapter stops reading first.
    GameSDKBase.destroyGameSDK(PACKAGE + "uds.GameSDK");
    System.out.println("vendor example: uds destroyed");
    peer.close();

    SceneClient client = SceneClient.getInstance();
    SceneReceiver receiver = new SceneReceiver() {
      @Override
      public void onReceiver(Scene scene) {
        System.out.println("vendor example: scene received " + scene.getSceneId() + " " + scene.getName());
      }
    };
    // The receiver lists both scene ids, but only the login scene is notified directly.
    receiver.addScene(SceneInfo.NETEASE_LOGIN_ID);
    receiver.addScene(SceneInfo.NETEASE_MAIN_CITY_ID);
    client.registerSceneReceiver(receiver);
    Scene login = new Scene(SceneInfo.NETEASE_LOGIN_ID, SceneInfo.NETEASE_LOGIN, "game");
    login.putExtra("level", 3);
    client.notifyScene(login);
    ResourceInfo info = client.getResourceInfo();
    // getResourceInfo may return null, which prints as null.
    System.out.println("vendor example: resource info " + (info == null ? null
        : info.sceneNum + " scenes, " + info.rawResource + ", " + info.binResource));

    sdk(activity, "meizu", null);
    call("meizu", "notifyScene", "{\"id\":" + SceneInfo.NETEASE_MAIN_CITY_ID
        + ",\"name\":\"Netease_main_city\",\"type\":\"game\",\"extra\":{\"players\":4,\"night\":true}}");
    call("meizu", "getSceneInfo", "{\"name\":\"NETEASE_MAIN_CITY_ID\"}");
    call("meizu", "getResourceInfo", "{\"name\":\"rawResource\"}");
    client.unregisterSceneReceiver(receiver);
    // Sent after unregistering, so no further "scene received" line should appear.
    client.notifyScene(login);
    System.out.println("vendor example: receiver unregistered");
  }

  private static void sdk(Activity activity, String vendor, String args) {
    // Prints the argument string and whatever createGameSDK returns, null included.
    System.out.println("vendor example: " + vendor + " initialize " + args + " -> "
        + GameSDKBase.createGameSDK(activity, PACKAGE + vendor + ".GameSDK", args));
  }

  private static void call(String vendor, String func, String args) {
    System.out.println("vendor example: " + vendor + " " + func + " " + args + " -> "
        + GameSDKBase.callFunc(PACKAGE + vendor + ".GameSDK", func, args));
  }
}
