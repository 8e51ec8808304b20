/*
 * Checks ScreenUtil's fit scale and its density cache, and the Samsung One UI 7.0 check in
 * OneUIUtils, with Robolectric supplying the screen qualifiers, build fields and system
 * properties.
 */
package org.belnofen.widget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilTest {

  @Test
  public void scaleKeepsBothSidesInside() {
    // Expected values must match to within 0.0001.
    assertEquals(0.5f, ScreenUtil.getScale(100, 200, 50, 300), 0.0001f);
    assertEquals(0.9f, ScreenUtil.getScale(100, 200, 0, 300), 0.0001f);
    assertEquals(1.0f, ScreenUtil.getScale(100, 100, 300, 300), 0.0001f);
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void dpiIsMeasuredOnceThenCached() {
    Context context = RuntimeEnvironment.getApplication();
    float dpi = ScreenUtil.getDpi(context);
    // The xhdpi qualifier gives a density of 2.
    assertEquals(2f, dpi, 0f);
    // The measured value is stored under the key "dpi" in the DPI_CACHE preferences.
    assertEquals(dpi, context.getSharedPreferences(ScreenUtil.DPI_CACHE, Context.MODE_PRIVATE)
        .getFloat("dpi", 0f), 0f);
  }

  @Test
  public void oneUi70NeedsSamsungAndVersionSeven() {
    ShadowBuild.setBrand("google");
    ShadowBuild.setManufacturer("google");
    assertFalse(OneUIUtils.isOneUI70());
    ShadowBuild.setBrand("samsung");
    // The brand alone does not pass; the One UI version property is needed as well.
    assertFalse(OneUIUtils.isOneUI70());
    ShadowSystemProperties.override("ro.build.version.oneui", "70000");
    // Only the brand was changed to samsung; the manufacturer is still google, and the check
    // passes once the property is set.
    assertTrue(OneUIUtils.isOneUI70());
  }
}
