/*
 * Exercises the widget helpers AppUtil and ViewUtil against StubServer, which is started before
 * each test and stopped after it. The server's WidgetEndpoints.RECEIVED list collects the events
 * that the helpers post. setUp stores a config for game g1, role r1 and server s1 with an auth
 * token. Stopping the server partway through a test shows which answers come from local caches.
 * Timeouts are driven by Robolectric's main looper and clock, while posted events are waited for
 * with received.
 */
package org.belnofen.widget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.callback.AddWidgetCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.StubServer;
import stubs.server.WidgetEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

  private Context context;
  /**
   * Outcomes are recorded in call order, so a test compares the whole sequence as one string.
   */
  private final List<String> results = new ArrayList<>();

  private final AddWidgetCallback callback = new AddWidgetCallback() {
    @Override
    public void onSuccess(Context context, String appId, String style, int code, String msg) {
      results.add("success " + appId + " " + style + " " + code);
    }

    @Override
    public void onFail(Context context, String appId, String style, int code, String msg) {
      results.add("fail " + appId + " " + style + " " + code + " " + msg);
    }
  };

  @Before
  public void setUp() throws Exception {
    StubServer.start();
    // RECEIVED is static, so it is cleared to drop events left by earlier tests.
    WidgetEndpoints.RECEIVED.clear();
    context = RuntimeEnvironment.getApplication();
    WidgetApiUtil.setConfig(context, config("token-1"));
  }

  @After
  public void tearDown() {
    StubServer.stop();
  }

  /**
   * A null token leaves out the whole auth object, not just the token.
   */
  private static JSONObject config(String token) {
    JSONObject config = new JSONObject();
    config.put("gameId", "g1");
    config.put("roleId", "r1");
    config.put("server", "s1");
    config.put("domain", "https://localhost");
    if (token != null) {
      JSONObject auth = new JSONObject();
      auth.put("token", token);
      config.put("auth", auth);
    }
    return config;
  }

  /**
   * Polls up to 100 times, 50 ms apart (about five seconds), holding RECEIVED's lock while
   * scanning. Returns the first event whose mode matches, or null if none arrives in time.
   */
  private static JSONObject received(String mode) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      synchronized (WidgetEndpoints.RECEIVED) {
        for (JSONObject event : WidgetEndpoints.RECEIVED) {
          if (mode.equals(event.getString("mode"))) {
            return event;
          }
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void appListComesFromServerAndFallsBackToCache() {
    JSONArray list = AppUtil.getAppList(context, "small");
    assertEquals("g1", list.getJSONObject(0).getString("appId"));
    assertEquals("small", list.getJSONObject(0).getString("size"));
    StubServer.stop();
    // With the server stopped, the earlier answer comes back from the cache.
    assertEquals(list, AppUtil.getAppList(context, "small"));
    // The cache is kept per size: large was never fetched, so it is empty.
    assertTrue(AppUtil.getAppList(context, "large").isEmpty());
  }

  @Test
  public void nothingIsAskedWithoutAuthOrConfig() {
    WidgetApiUtil.setConfig(context, config(null));
    // Without auth, both calls give empty results.
    assertTrue(AppUtil.getAppList(context, "small").isEmpty());
    assertTrue(ViewUtil.getView(context, 1, "g1", "small", "small").isEmpty());
    // Clearing the preferences file that holds the config; even with no config at all, the result
    // is empty.
    context.getSharedPreferences("[widget_sdk]config_cache", Context.MODE_PRIVATE).edit().clear().commit();
    assertTrue(ViewUtil.getView(context, 1, "g1", "small", "small").isEmpty());
  }

  @Test
  public void addedWidgetReportsSuccess() {
    // A cached app id and a pending random id together stand for a widget request made before the
    // host adds it.
    AppUtil.cacheAppId(context, "small", "g1");
    AppUtil.cacheRandomId(context, "req-1");
    AppUtil.registerCallback(context, "g1", "small", "req-1", callback, 5000);
    // The host adds the widget and asks for its first view.
    JSONObject view = ViewUtil.getView(context, 7, null, "small", "small");
    // Idling past the 5000 ms timeout shows that a success is not followed by a timeout failure.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertEquals("[success g1 small 200]", results.toString());
    assertEquals("g1", view.getString("appId"));
    assertEquals(7, (int) AppUtil.getAppWidgetIdWithRandomId(context, "req-1"));
    assertEquals("g1", AppUtil.getAppWidgetConfig(context, 7).getString("appId"));
    // Completing the add consumes the cached app id.
    assertNull(AppUtil.getCachedAppId(context, "small"));
  }

  @Test
  public void widgetNotAddedTimesOut() {
    AppUtil.cacheRandomId(context, "req-2");
    AppUtil.registerCallback(context, "g1", "small", "req-2", callback, 3000);
    // With no view asked, idling for exactly the 3000 ms timeout reports code 202 with the message
    // timeout.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("[fail g1 small 202 timeout]", results.toString());
  }

  @Test
  public void newestPendingRequestGoesToTheNextWidget() {
    AppUtil.cacheRandomId(context, "old");
    // The clock is advanced so that "new" is cached later than "old".
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    AppUtil.cacheRandomId(context, "new");
    AppUtil.cacheRandomIdWithAppWidgetId(context, 9);
    AppUtil.cacheRandomIdWithAppWidgetId(context, 10);
    AppUtil.cacheRandomIdWithAppWidgetId(context, 11);
    // Widget ids take pending requests newest first: 9 gets new, 10 gets old, and 11 finds none
    // left and gets the string "-1".
    assertEquals("new", AppUtil.getRandomIdWithAppWidgetId(context, 9));
    assertEquals("old", AppUtil.getRandomIdWithAppWidgetId(context, 10));
    assertEquals("-1", AppUtil.getRandomIdWithAppWidgetId(context, 11));
    assertEquals(-1, (int) AppUtil.getAppWidgetIdWithRandomId(context, "none"));
  }

  @Test
  public void widgetIdsAreIndexedByAppAndItsPrefix() {
    AppUtil.setAppWidgetConfig(context, 1, JSONObject.parseObject("{\"appId\":\"abc_main\"}"));
    AppUtil.setAppWidgetConfig(context, 2, JSONObject.parseObject("{\"appId\":\"abc_side\"}"));
    // Storing widget 1 a second time does not list it twice.
    AppUtil.setAppWidgetConfig(context, 1, JSONObject.parseObject("{\"appId\":\"abc_main\"}"));
    assertEquals("[1]", AppUtil.getAppWidgetIds(context, "abc_main").toJSONString());
    // The query abc lists the widgets of both abc_main and abc_side.
    assertEquals("[1,2]", AppUtil.getAppWidgetIds(context, "abc").toJSONString());
    // A config without appId is stored, only not indexed.
    AppUtil.setAppWidgetConfig(context, 3, JSONObject.parseObject("{\"extra\":\"{}\"}"));
    assertEquals("{}", AppUtil.getAppWidgetConfig(context, 3).getString("extra"));
  }

  @Test
  public void viewKeepsDesignIdAndFallsBackToCache() {
    AppUtil.cacheConfigId(context, "g1", "blue");
    JSONObject view = ViewUtil.getView(context, 3, "g1", "medium", "medium");
    // The cached config id is joined to the app id with an underscore.
    assertEquals("g1_blue", view.getString("appId"));
    long designId = ViewUtil.getCachedDesignId(context, 3);
    assertTrue(designId > 0);
    // Using the config id removes it from the cache.
    assertNull(AppUtil.getCachedConfigId(context, "g1"));
    // The cached design id is sent again, so the server keeps it.
    assertEquals(view, ViewUtil.getView(context, 3, "g1", "medium", "medium"));
    assertEquals(designId, (long) ViewUtil.getCachedDesignId(context, 3));
    StubServer.stop();
    // With the server down, the cached view is returned.
    assertEquals(view, ViewUtil.getView(context, 3, "g1", "medium", "medium"));
  }

  @Test
  public void offlineAppKeepsTheCachedView() {
    JSONObject view = ViewUtil.getView(context, 4, "g1", "small", "small");
    AppUtil.setAppWidgetConfig(context, 4, JSONObject.parseObject("{\"appId\":\"other_app\"}"));
    // Once widget 4 is bound to another app, a request without an app id gives null, yet the
    // cached view is kept.
    assertNull(ViewUtil.getView(context, 4, null, "small", "small"));
    assertEquals(view, ViewUtil.getCachedView(context, 4));
  }

  @Test
  public void clickIsReportedForTheBoundApp() throws Exception {
    // extra is a JSON string whose server s9 differs from the config's s1.
    AppUtil.setAppWidgetConfig(context, 5, JSONObject.parseObject("{\"appId\":\"g1_red\",\"extra\":\"{\\\"server\\\":\\\"s9\\\"}\"}"));
    ViewUtil.click(context, 5, "g1", "btn");
    JSONObject event = received("click");
    assertEquals("g1_red", event.getString("appId"));
    assertEquals("btn", event.getString("dataKey"));
    // The click event takes the server from the widget's extra, not from the config.
    assertEquals("s9", event.getString("server"));
    assertEquals(1, ViewUtil.getView(context, 5, null, "small", "small").getIntValue("clicks"));
    // The added-widget cache is keyed by the config's server and role (s1_r1), so it still uses
    // s1.
    assertEquals("[\"g1_red\"]", context.getSharedPreferences("[widget_sdk]widget_added_cache", Context.MODE_PRIVATE).getString("s1_r1", null));
  }

  @Test
  public void jumpIsReportedWithoutTheWidgetMarker() throws Exception {
    ViewUtil.jump(context, 6, "g1", "link", "https://game.test/news#visionwidget_2");
    JSONObject event = received("jump");
    assertEquals("g1", event.getString("appId"));
    // The #visionwidget_2 fragment is removed from the reported URL.
    assertEquals("https://game.test/news", event.getString("url"));
  }

  @Test
  public void downloadIsReported() throws Exception {
    ViewUtil.download(context, 8, "g1", "finished");
    JSONObject event = received("download");
    assertEquals("finished", event.getString("downloadStatus"));
    assertEquals(UuidUtil.getUuid(context), event.getString("uuid"));
  }
}
