/*
 * Keeps the widget config as one JSON string in private preferences and moves its auth part into
 * AuthUtil each time the config is read. It also builds the device fields and records, per server
 * and role, which widget app ids were added. AuthUtil.getAuthConfig answers for a game and role
 * only after getConfig has read a config carrying them.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The widget config ("gameId", "roleId", "server", "domain" and the role's "auth") is stored by
 * the provider, e.g. the game after its role logs in, in the library's own preferences.
 */
public class WidgetApiUtil {

  private static final String CONFIG_CACHE = "[widget_sdk]config_cache";
  private static final String WIDGET_ADDED_CACHE = "[widget_sdk]widget_added_cache";

  public static void setConfig(Context context, JSONObject config) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
    // commit blocks until the string is written, so the config is on disk once this returns.
    sharedPreferences.edit().putString("config", config.toJSONString()).commit();
  }

  /**
   * Returns the stored config without its "auth" object, which goes to AuthUtil for this game and
   * role (none when the config has none). Returns an empty object when nothing is stored.
   */
  public static JSONObject getConfig(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
    JSONObject config = JSONObject.parseObject(sharedPreferences.getString("config", "{}"));
    JSONObject auth = config.getJSONObject("auth");
    // Only the parsed copy loses auth; the stored string keeps it, so every call hands auth to
    // AuthUtil again.
    config.remove("auth");
    // With nothing stored, "{}" parses to an empty object, and AuthUtil gets a null auth under
    // "null_null".
    AuthUtil.putAuthConfig(config.getString("gameId"), config.getString("roleId"), auth);
    return config;
  }

  public static JSONObject getDeviceConfig(Context context) {
    JSONObject deviceConfig = new JSONObject();
    deviceConfig.put("platform", "android");
    deviceConfig.put("brand", Build.BRAND);
    deviceConfig.put("model", Build.MODEL);
    // osVersion is the release string, such as "14", not the API level.
    deviceConfig.put("osVersion", Build.VERSION.RELEASE);
    deviceConfig.put("packageName", context.getPackageName());
    return deviceConfig;
  }

  /**
   * Records that a widget of appId is shown for this server and role; each appId is kept once.
   */
  public static void updateWidgetAdded(Context context, String server, String roleId, String appId) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
    String key = server + "_" + roleId;
    // Each key holds a JSON array string such as ["a1","a2"]; apply runs only when the appId is
    // new.
    JSONArray appIds = JSONObject.parseArray(sharedPreferences.getString(key, "[]"));
    if (!appIds.contains(appId)) {
      appIds.add(appId);
      sharedPreferences.edit().putString(key, appIds.toJSONString()).apply();
    }
  }
}
