/*
 * The auth objects live only in this process's memory, so none is known after a restart until
 * WidgetApiUtil.getConfig runs again.
 */
package org.belnofen.widget.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The auth fields (e.g. the role's token) sent with each widget request. They come with the config
 * that the provider stores through WidgetApiUtil.setConfig, under its "auth" key, and are handed
 * here each time WidgetApiUtil.getConfig reads that config.
 */
public class AuthUtil {

  private static final Map<String, JSONObject> AUTH_CONFIGS = new HashMap<>();

  static synchronized void putAuthConfig(String gameId, String roleId, JSONObject authConfig) {
    // A null authConfig is stored as well and replaces any earlier entry; null ids turn into
    // "null" in the key, as in "null_null".
    AUTH_CONFIGS.put(gameId + "_" + roleId, authConfig);
  }

  /**
   * Returns null when no auth is known for this game and role.
   */
  public static synchronized JSONObject getAuthConfig(String gameId, String roleId) {
    return AUTH_CONFIGS.get(gameId + "_" + roleId);
  }
}
