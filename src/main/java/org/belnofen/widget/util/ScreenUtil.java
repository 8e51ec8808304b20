/*
 * Caches the display's density scale factor, stored under the key dpi, in a private preferences
 * file. getDpi reads the cache and recomputes it through updateDpi on a miss, while getScale
 * separately computes a fit ratio between two sizes.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

public class ScreenUtil {

  public static final String DPI_CACHE = "[widget_sdk]dpi_cache";

  /**
   * Uses the smaller of the width and height ratios so the old size fits inside the new one:
   * 100x50 into 80x60 gives min(0.8, 1.2) = 0.8. A zero ratio, such as a new width of 0, returns
   * 0.9 instead. A square old size never scales up, so 100x100 into 200x150 gives min(2.0, 1.5),
   * capped to 1.0.
   */
  public static float getScale(float oldWidth, float oldHeight, float newWidth, float newHeight) {
    float scale = Math.min(newWidth/oldWidth, newHeight/oldHeight);
    if (scale == 0f) {
      return 0.9f;
    } else if (oldWidth == oldHeight){
      return Math.min(scale, 1.0f);
    }
    return scale;
  }

  /**
   * Returns 0.0 and leaves the cache unchanged when any step throws, which getDpi treats the same
   * as a missing value.
   */
  public static float updateDpi(Context context) {
    try {
      SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      // Defaults first; getMetrics then fills in the current display, whose density is cached.
      metrics.setToDefaults();
      wm.getDefaultDisplay().getMetrics(metrics);
      float dpi = metrics.density;
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putFloat("dpi", dpi);
      editor.putLong("update_time", System.currentTimeMillis());
      editor.apply();
      Log.i("[widget_sdk]", "metrics:"+JSONObject.toJSONString(metrics)+", dpi:"+dpi);
      return dpi;
    } catch (Exception e) {
      Log.e("[widget_sdk]", "updateDpi failed:"+e.getMessage());
    }
    return 0.0f;
  }

  /**
   * A stored 0.0 counts as absent, so every call retries updateDpi until a nonzero density has
   * been cached.
   */
  public static float getDpi(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
    float dpi = sharedPreferences.getFloat("dpi", 0.0f);
    if (dpi == 0.0f) {
      Log.e("[widget_sdk]", "getDpi failed: dpi is 0");
      dpi = updateDpi(context);
    }
    return dpi;
  }

}
