/*
 * Reads the configuration's locale field and falls back to the JVM default when that field is
 * null; toLanguageTag joins language and region with '-'.
 */
package org.belnofen.widget.util;

import android.content.Context;

import java.util.Locale;

public class LangUtil {

  /**
   * The language of the app's current configuration as a BCP 47 tag, e.g. "en-US" or "zh-CN".
   */
  public static String getLang(Context context) {
    Locale locale = context.getResources().getConfiguration().locale;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    return locale.toLanguageTag();
  }
}
