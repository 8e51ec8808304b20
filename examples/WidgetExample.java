/*
 * Walks a widget provider's calls through the widget library. The config is stored first, then a
 * widget is requested with a callback, its view is fetched, and user actions are reported, with
 * the reports the server received printed afterwards. After each request the main looper is idled
 * so that whatever the library posted for the callback gets to run. For the second, unanswered
 * request, idleFor advances the looper clock by the full 3000 ms timeout instead of waiting in
 * real time.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.belnofen.widget.callback.AddWidgetCallback;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.OneUIUtils;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;
import org.belnofen.widget.util.WidgetApiUtil;

import stubs.server.WidgetEndpoints;

/** What a widget provider does with the widget library; the stand-in server must be running. */
public class WidgetExample {

  public static void run(Context context) throws Exception {
    JSONObject config = JSONObject.parseObject("{\"gameId\":\"g1\",\"roleId\":\"r1\",\"server\":\"s1\","
        + "\"domain\":\"https://localhost\",\"auth\":{\"token\":\"role-token\"}}");
    // The domain in the config points at localhost, so the reports sent below are the ones later
    // read from WidgetEndpoints.RECEIVED.
    WidgetApiUtil.setConfig(context, config);
    System.out.println("widget app list: " + AppUtil.getAppList(context, "small"));

    AddWidgetCallback callback = new AddWidgetCallback() {
      @Override
      public void onSuccess(Context context, String appId, String style, int code, String msg) {
        System.out.println("widget add onSuccess: " + appId + " " + style + " " + code + " " + msg);
      }

      @Override
      public void onFail(Context context, String appId, String style, int code, String msg) {
        System.out.println("widget add onFail: " + appId + " " + style + " " + code + " " + msg);
      }
    };
    // Asks for a widget; the host adds it and asks for its first view.
    AppUtil.cacheAppId(context, "small", "g1");
    // The random id cached here is the same string passed to registerCallback, which pairs the
    // callback with this request.
    AppUtil.cacheRandomId(context, "request-1");
    AppUtil.registerCallback(context, "g1", "small", "request-1", callback, 3000);
    // Fetching view 101 is what the host does after adding the widget. Idling the looper
    // afterwards lets any callback posted by this step run.
    System.out.println("widget view of 101: " + ViewUtil.getView(context, 101, null, "small", "small"));
    shadowOf(Looper.getMainLooper()).idle();
    // A second request that no widget answers.
    AppUtil.cacheRandomId(context, "request-2");
    AppUtil.registerCallback(context, "g1", "small", "request-2", callback, 3000);
    // idleFor moves the looper clock forward by 3000 ms, the timeout given to registerCallback, so
    // tasks delayed up to that point run at once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

    System.out.println("widget view of 101 again: " + ViewUtil.getView(context, 101, null, "small", "small"));
    System.out.println("widget cached view: " + ViewUtil.getCachedView(context, 101)
        + ", design id: " + ViewUtil.getCachedDesignId(context, 101));
    ViewUtil.click(context, 101, null, "button");
    ViewUtil.jump(context, 101, null, "news", "https://game.test/news#visionwidget_1");
    ViewUtil.download(context, 101, null, "finished");
    // Nothing else waits for the click, jump and download reports. The half-second sleep only
    // gives them time to reach the server before RECEIVED is read.
    Thread.sleep(500);
    for (JSONObject report : WidgetEndpoints.RECEIVED) {
      System.out.println("widget report at the server: " + report.getString("mode") + " " + report.getString("appId")
          + " " + report.getString("dataKey") + " " + report.getString("url") + " " + report.getString("downloadStatus"));
    }
    System.out.println("widget view after the click: " + ViewUtil.getView(context, 101, null, "small", "small"));

    System.out.println("widget scale 100x200 -> 50x300: " + ScreenUtil.getScale(100, 200, 50, 300)
        + ", dpi: " + ScreenUtil.getDpi(context) + ", One UI 7: " + OneUIUtils.isOneUI70());
  }
}
