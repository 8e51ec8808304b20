/*
 * Fetches a list of widget entries from a server, keeps per-widget settings, and pairs pending
 * request ids with widget ids, all through private SharedPreferences files. getAppList merges
 * three config sources into a POST body. When the request fails, it falls back to the last list
 * cached for the same style. setAppWidgetConfig stores a widget's JSON under its id and also
 * indexes that id under its appId and the appId's prefix, in the same file as the style lists, so
 * those key groups share one namespace. cacheRandomId, cacheRandomIdWithAppWidgetId and
 * registerCallback form a handshake: a timestamped pending id is later claimed by a widget id, and
 * the write into the success file is what the registered listener waits for.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.belnofen.widget.callback.AddWidgetCallback;

public class AppUtil {

  private static final String APP_CACHE = "[widget_sdk]app_cache";

  public static final String APPID_CACHE = "[widget_sdk]appId_cache";
  public static final String CONFIGID_CACHE = "[widget_sdk]configId_cache";
  public static final String RANDOM_ID_CACHE = "[widget_sdk]randomId_cache";
  public static final String APP_WIDGET_ID_CACHE = "[widget_sdk]appWidgetId_cache";
  public static final String SUCCESS_RANDOM_ID_CACHE = "[widget_sdk]success_randomId_cache";
  private static final String LIST_PATH = "/widget/list";

  /**
   * Returns an empty array without any request when the stored config, the device config, or the
   * auth config for the config's gameId and roleId is null or empty. The body is built by putAll
   * in that order, so on a shared key the auth value overwrites the device value, which overwrites
   * the config value; size, language, uuid and sdkVersion are set afterwards and win over all
   * three. On a reply whose statusCode is 200, the data array is cached under the style and
   * returned; otherwise, including a null reply, the previously cached list for that style is
   * returned.
   */
  public static JSONArray getAppList(Context context, String style) {
    JSONObject config = WidgetApiUtil.getConfig(context);
    if (config == null || config.isEmpty()) {
      Log.i("[widget_sdk]", "config is empty");
      return new JSONArray();
    }
    JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
    if (deviceConfig == null || deviceConfig.isEmpty()) {
      Log.i("[widget_sdk]", "device config is empty");
      return new JSONArray();
    }
    JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
    if (authConfig == null || authConfig.isEmpty()) {
      Log.i("[widget_sdk]", "auth config is empty");
      return new JSONArray();
    }
    JSONObject reqJsonObject = new JSONObject();
    reqJsonObject.putAll(config);
    reqJsonObject.putAll(deviceConfig);
    reqJsonObject.putAll(authConfig);
    reqJsonObject.put("size", style);
    reqJsonObject.put("language", LangUtil.getLang(context));
    reqJsonObject.put("uuid", UuidUtil.getUuid(context));

    // Below API 26 the request body carries no batteryLevel or batteryState keys at all.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
      int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
      int batState = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
      reqJsonObject.put("batteryLevel", batLevel);
      reqJsonObject.put("batteryState", batState);
    }
    reqJsonObject.put("sdkVersion", 3);

    String domain = config.getString("domain");
    JSONObject respJsonObject = HttpUtil.sendPostAsyncBlock(domain + LIST_PATH, reqJsonObject.toJSONString(), null);
    if (respJsonObject != null && respJsonObject.containsKey("statusCode") && respJsonObject.getIntValue("statusCode") == 200) {
      JSONArray dataArray = respJsonObject.getJSONArray("data");
      cacheAppList(context, style, dataArray);
      return dataArray;
    }
    Log.i("[widget_sdk]", "get app list error :" + JSONObject.toJSONString(respJsonObject));
    return getCachedAppList(context, style);
  }

  /**
   * One entry per style key; a newer list for the same style replaces the older one rather than
   * merging with it.
   */
  public static void cacheAppList(Context context, String style, JSONArray dataArray) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(style, dataArray.toJSONString());
    editor.apply();
  }

  /**
   * A style that was never cached yields the default "[]", so callers get an empty array rather
   * than null.
   */
  public static JSONArray getCachedAppList(Context context, String style) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
    return JSONObject.parseArray(sharedPreferences.getString(style, "[]"));
  }

  /**
   * Saves the whole config under the widget id as a string key. When appId is present, it appends
   * the id to the list kept under appId and, if appId contains an underscore, to the list under
   * the text before the first underscore: appId "abc_7" for widget 42 adds 42 under "abc_7" and
   * "abc". All writes share one editor and are committed together by the single apply at the end;
   * without an appId only the config entry is written.
   */
  public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject appConfig) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(String.valueOf(appWidgetId), appConfig.toJSONString());

    String appId = appConfig.getString("appId");
    if (appId != null) {
      JSONArray appWidgetIds = JSONObject.parseArray(sharedPreferences.getString(appId, "[]"));
      // Drops repeated ids from the stored list while keeping first-seen order; the cleaned list
      // is written back only when the new id gets appended. Parsed ids come back as Integer and
      // appWidgetId is boxed to Integer, so contains compares them by value.
      LinkedHashSet<Object> ids = new LinkedHashSet<>(appWidgetIds);
      JSONArray idArray = new JSONArray();
      idArray.addAll(ids);
      if (!idArray.contains(appWidgetId)) {
        idArray.add(appWidgetId);
        editor.putString(appId, idArray.toJSONString());
      }

      if (appId.contains("_")) {
        String packageId = appId.substring(0, appId.indexOf("_"));
        JSONArray packageAppWidgetIds = JSONObject.parseArray(sharedPreferences.getString(packageId, "[]"));
        ids = new LinkedHashSet<>(packageAppWidgetIds);
        idArray = new JSONArray();
        idArray.addAll(ids);
        if (!idArray.contains(appWidgetId)) {
          idArray.add(appWidgetId);
          editor.putString(packageId, idArray.toJSONString());
        }
      }
    }
    editor.apply();
  }

  /**
   * An unknown widget id parses the default "{}" and returns an empty object.
   */
  public static JSONObject getAppWidgetConfig(Context context, int appWidgetId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
    return JSONObject.parseObject(sharedPreferences.getString(String.valueOf(appWidgetId), "{}"));
  }

  /**
   * String.valueOf turns a null appId into the key "null"; an unknown key gives an empty array.
   */
  public static JSONArray getAppWidgetIds(Context context, String appId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
    return JSONObject.parseArray(sharedPreferences.getString(String.valueOf(appId), "[]"));
  }

  /**
   * Appends to a per-page list without checking for duplicates, so the list behaves like a stack
   * of the ids cached for that page.
   */
  public static void cacheAppId(Context context, String page, String appId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
    JSONArray appIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    appIdCache.add(appId);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(page, appIdCache.toJSONString());
    editor.apply();
  }

  /**
   * Returns the most recently appended id, or null when the page has none; after pushes A, B, A
   * this returns A.
   */
  public static String getCachedAppId(Context context, String page) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
    JSONArray appIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    if (appIdCache == null || appIdCache.isEmpty()) {
      return null;
    }
    return appIdCache.getString(appIdCache.size() - 1);
  }

  /**
   * JSONArray is a List, so remove drops only the first equal element: from [A, B, A], removing A
   * leaves [B, A], and getCachedAppId still returns A. A page with no list is left untouched.
   */
  public static void removeCachedAppId(Context context, String page, String appId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
    JSONArray appIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    if (appIdCache == null || appIdCache.isEmpty()) {
      return;
    }
    appIdCache.remove(appId);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(page, appIdCache.toJSONString());
    editor.apply();
  }

  /**
   * Same stack-per-page scheme as cacheAppId, kept in a separate preferences file so the two kinds
   * of id never mix.
   */
  public static void cacheConfigId(Context context, String page, String configId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIGID_CACHE, Context.MODE_PRIVATE);
    JSONArray configIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    configIdCache.add(configId);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(page, configIdCache.toJSONString());
    editor.apply();
  }

  public static String getCachedConfigId(Context context, String page) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIGID_CACHE, Context.MODE_PRIVATE);
    JSONArray configIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    if (configIdCache == null || configIdCache.isEmpty()) {
      return null;
    }
    return configIdCache.getString(configIdCache.size() - 1);
  }

  /**
   * Removes only the first matching occurrence, exactly as removeCachedAppId does.
   */
  public static void removeCachedConfigId(Context context, String page, String configId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIGID_CACHE, Context.MODE_PRIVATE);
    JSONArray configIdCache = JSONObject.parseArray(sharedPreferences.getString(page, "[]"));
    if (configIdCache == null || configIdCache.isEmpty()) {
      return;
    }
    configIdCache.remove(configId);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(page, configIdCache.toJSONString());
    editor.apply();
  }

  /**
   * Records the id with the current time as a pending entry; cacheRandomIdWithAppWidgetId later
   * chooses the newest one by this timestamp.
   */
  public static void cacheRandomId(Context context, String randomId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(RANDOM_ID_CACHE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong(randomId, System.currentTimeMillis());
    editor.apply();
  }

  /**
   * Claims the newest pending random id for the widget. Only entries stored as Long count; they
   * are sorted by timestamp descending, and the first is removed from the pending file, written
   * into the success file mapped to the widget id, and mapped back from the widget id. For pending
   * {r1: 1000, r2: 2000}, r2 goes to the widget and r1 stays pending. With no usable entry, the
   * widget id maps to "-1" and the success file is untouched.
   */
  public static void cacheRandomIdWithAppWidgetId(Context context, int appWidgetId) {
    String randomId = "-1";
    SharedPreferences appWidgetSharedPreferences = context.getSharedPreferences(APP_WIDGET_ID_CACHE, Context.MODE_PRIVATE);
    SharedPreferences randomSharedPreferences = context.getSharedPreferences(RANDOM_ID_CACHE, Context.MODE_PRIVATE);
    SharedPreferences.Editor appWidgetIdEditor = appWidgetSharedPreferences.edit();

    Map<String, ?> all = randomSharedPreferences.getAll();
    if (all == null || all.isEmpty()) {
      appWidgetIdEditor.putString(String.valueOf(appWidgetId), randomId);
      appWidgetIdEditor.apply();
      return;
    }

    List<Map.Entry<String, Long>> entries = new ArrayList<>();
    for (Map.Entry<String, ?> entry : all.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof Long) {
        entries.add(new AbstractMap.SimpleEntry<>(key, (Long)value));
      }
    }
    // newest random id first
    Collections.sort(entries, (o1, o2) -> Long.compare(o2.getValue(), o1.getValue()));

    if (!entries.isEmpty()) {
      randomId = entries.get(0).getKey();

      SharedPreferences.Editor randomEditor = randomSharedPreferences.edit();
      randomEditor.remove(randomId);
      randomEditor.apply();

      // This write into the success file is the change that a listener added by registerCallback
      // for the same random id reacts to.
      cacheSuccessRandomId(context, randomId, appWidgetId);
    }

    appWidgetIdEditor.putString(String.valueOf(appWidgetId), randomId);
    appWidgetIdEditor.apply();
  }

  public static void cacheSuccessRandomId(Context context, String randomId, int appWidgetId) {
    SharedPreferences successRandomIdPrefs = context.getSharedPreferences(SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
    SharedPreferences.Editor succRandomIdEditor = successRandomIdPrefs.edit();
    succRandomIdEditor.putInt(randomId, appWidgetId);
    succRandomIdEditor.apply();
  }


  /**
   * Returns null when the widget was never passed to cacheRandomIdWithAppWidgetId.
   */
  public static String getRandomIdWithAppWidgetId(Context context, int appWidgetId) {
    SharedPreferences appWidgetSharedPreferences = context.getSharedPreferences(APP_WIDGET_ID_CACHE, Context.MODE_PRIVATE);
    return appWidgetSharedPreferences.getString(String.valueOf(appWidgetId), null);
  }

  /**
   * Falls back to -1 when no widget claimed the id; the int is boxed, so the result is never null.
   */
  public static Integer getAppWidgetIdWithRandomId(Context context, String randomId) {
    SharedPreferences successRandomIdPrefs = context.getSharedPreferences(SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
    return successRandomIdPrefs.getInt(randomId, -1);
  }

  /**
   * Waits for randomId to appear as a key in the success file, calling onSuccess with 200 if it
   * does and onFail with 202 if duration milliseconds pass first. The success path unregisters the
   * listener and cancels the pending timeout, and the timeout path unregisters the listener, so
   * whichever path runs first disarms the other.
   */
  public static void registerCallback(Context context, String appId, String style, String randomId, AddWidgetCallback callback, long duration) {
    SharedPreferences spf = context.getSharedPreferences(SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    // A one-slot array lets the listener reach the timeout runnable that is only created after it,
    // since an anonymous class or lambda can capture only effectively final locals.
    Runnable[] timeoutRunnable = new Runnable[1];
    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key in the file are ignored, and the listener stays registered.
        if (randomId.equals(key)) {
          if (timeoutRunnable[0] != null) {
            mainThreadHandler.removeCallbacks(timeoutRunnable[0]);
          }
          spf.unregisterOnSharedPreferenceChangeListener(this);
          callback.onSuccess(context, appId, style, 200, "success");
        }
      }
    };

    timeoutRunnable[0] = () -> {
      spf.unregisterOnSharedPreferenceChangeListener(listener);
      callback.onFail(context, appId, style, 202, "timeout");
    };

    // The timeout is posted to the main looper regardless of which thread calls this method.
    spf.registerOnSharedPreferenceChangeListener(listener);
    mainThreadHandler.postDelayed(timeoutRunnable[0], duration);
  }

}
