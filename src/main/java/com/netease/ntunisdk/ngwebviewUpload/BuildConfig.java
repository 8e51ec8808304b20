package com.netease.ntunisdk.ngwebviewUpload;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

public final class BuildConfig {
  private static transient boolean[] $jacocoData;
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.netease.ntunisdk.ngwebview";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  static {
	  boolean[] flags = $jacocoInit();
	  flags[1] = true;
  }

  public BuildConfig() {
	  boolean[] flags = $jacocoInit();
	  flags[0] = true;
   }

  private static boolean[] $jacocoInit() {
      boolean[] $jacocoData = BuildConfig.$jacocoData;
      if ($jacocoData == null) {
          $jacocoData = Offline.getProbes(-7258223407402870502L, "com/netease/ntunisdk/ngwebviewUpload/BuildConfig", 2);
          BuildConfig.$jacocoData = $jacocoData;
      }
      return $jacocoData;
  }
}
