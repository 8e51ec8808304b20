package org.belnofen.widget.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Samsung One UI 工具类
 */
public class OneUIUtils {

  private static final String TAG = "OneUIUtils";

  // One UI 7.0 版本号前缀
  private static final String ONEUI_7_0_VERSION = "7";
  // 系统属性：One UI 版本号
  private static final String PROP_ONEUI_VERSION = "ro.build.version.oneui";

  /**
   * 判断是否为 One UI 7.0
   * @return true：是One UI 7.0；false：其他版本/非三星设备
   */
  public static boolean isOneUI70() {
    // 1. 先判断是否为三星设备（避免非三星设备误判）
    if (!"samsung".equalsIgnoreCase(Build.BRAND) &&
        !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
      Log.d(TAG, "非三星设备，直接返回false");
      return false;
    }

    // 2. 读取 One UI 版本号
    String oneuiVersion = getSystemProperty(PROP_ONEUI_VERSION, "");
    // Any version string starting with "7" matches, and an empty one never does.
    Log.d(TAG, "当前One UI版本：" + oneuiVersion);

    // 3. 判断是否为 One UI 7.0（版本号以7开头）
    return oneuiVersion.startsWith(ONEUI_7_0_VERSION);
  }

  /**
   * 读取系统属性（内部工具方法，无需外部调用）
   */
  private static String getSystemProperty(String key, String defaultValue) {
    // If reflection fails the default is returned, so isOneUI70 then reports false.
    String value = defaultValue;
    try {
      // SystemProperties is not in the public SDK, so it is reached by reflection. Its get method
      // is static, hence the null receiver.
      Class<?> clazz = Class.forName("android.os.SystemProperties");
      Method method = clazz.getMethod("get", String.class, String.class);
      value = (String) method.invoke(null, key, defaultValue);
    } catch (Exception e) {
      Log.e(TAG, "读取系统属性失败：" + e.getMessage());
    }
    return value;
  }
}
