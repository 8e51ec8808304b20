/*
 * Hands out one random id per app install, kept under "uuid" in "[widget_sdk]uuid_cache".
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtil {

  private static final String UUID_CACHE = "[widget_sdk]uuid_cache";

  /**
   * A random id made on first use and kept in the app's preferences, so it stays the same across
   * runs until the app data is cleared.
   */
  public static synchronized String getUuid(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(UUID_CACHE, Context.MODE_PRIVATE);
    String uuid = sharedPreferences.getString("uuid", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      // commit writes before returning, and the synchronized method keeps two threads of this
      // process from each making a different id.
      sharedPreferences.edit().putString("uuid", uuid).commit();
    }
    return uuid;
  }
}
