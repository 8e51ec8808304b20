/*
 * Makes intent: URIs that open a given activity of a package and keeps them in the
 * "[widget_sdk]deeplink_cache" preferences, keyed "package/activity".
 */
package org.belnofen.widget.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtils {

  private static final String DEEPLINK_CACHE = "[widget_sdk]deeplink_cache";

  /**
   * The intent: URI that opens activityName of packageName, kept once made. Returns "" when the
   * package has no such activity.
   */
  public static String getCachedDeeplink(Context context, String packageName, String activityName) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(DEEPLINK_CACHE, Context.MODE_PRIVATE);
    String key = packageName + "/" + activityName;
    String deeplink = sharedPreferences.getString(key, null);
    // Once a URI is stored, it comes from the cache and PackageManager is not asked again.
    if (deeplink != null) {
      return deeplink;
    }
    ComponentName component = new ComponentName(packageName, activityName);
    try {
      context.getPackageManager().getActivityInfo(component, 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.i("[widget_sdk]", "no deeplink activity: " + key);
      // The empty answer is not stored, so a later call can still find the activity once the
      // package has it.
      return "";
    }
    // URI_INTENT_SCHEME yields an "intent:" string carrying the VIEW action and the explicit
    // component, which Intent.parseUri can turn back into the same intent.
    deeplink = new Intent(Intent.ACTION_VIEW).setComponent(component).toUri(Intent.URI_INTENT_SCHEME);
    sharedPreferences.edit().putString(key, deeplink).apply();
    return deeplink;
  }
}
