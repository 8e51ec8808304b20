/*
 * Re-initialises the OAID module from the instance map, with an id supplied through a system
 * property, and waits until the OAID property is filled. It then writes a file into the app's
 * download directory, initialises the download module, calls its testOrbitV3 method and prints the
 * toast that is left.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowToast;

/**
 * The OAID module with the Huawei identifier stand-in set to an id (the driver's ntInit ran it
 * with none set: no OAID), and the download module: init copies the app's downloaded files, and
 * extendFunc testOrbitV3 shows them.
 */
public class OaidDownloadExample {

  public static void run(Activity activity) throws Exception {
    SdkBase sdk = (SdkBase) SdkMgr.getInst();
    // Printed before the property is set, to show what init left when no id was given.
    System.out.println("oaid: after ntInit OAID=\"" + sdk.getPropStr("OAID") + "\"");
    System.setProperty("stub.hms.oaid", "6c1e7f0a-51d2-4c7e-9b8a-3f0d2e4a9b11");
    sdk.getSdkInstMap().get("hms_oaid").init(code -> System.out.println("oaid: finishInit " + code));
    long end = System.currentTimeMillis() + 10000;
    // Polls until OAID is non-empty or 10 s pass. The idle after the loop runs whatever was posted
    // after the last check.
    while (sdk.getPropStr("OAID").isEmpty() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("oaid: OAID=" + sdk.getPropStr("OAID") + " MSA_OAID=" + sdk.getPropStr("MSA_OAID"));
    System.clearProperty("stub.hms.oaid");

    File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    // Written before the download module's init so that init finds it among the downloaded files.
    Files.write(new File(downloads, "orbit.cfg").toPath(), "level=3".getBytes(StandardCharsets.UTF_8));
    sdk.getSdkInstMap().get("download").init(code -> System.out.println("download: finishInit " + code));
    sdk.ntExtendFunc("{\"channel\":\"download\",\"methodId\":\"testOrbitV3\"}");
    System.out.println("download: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
  }
}
