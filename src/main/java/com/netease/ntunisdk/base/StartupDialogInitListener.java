/*
 * Wraps the game's init listener. On finishInit it records the finish time, reports a detect event
 * and shows the startup dialog on success. It then either delivers the code at once or leaves it
 * in heldInitResult for StartupDialogInitCallback to deliver when the dialog closes.
 */
package com.netease.ntunisdk.base;

final class StartupDialogInitListener
  implements OnFinishInitListener
{
  final SdkBase base;
  final OnFinishInitListener listener;
  
  StartupDialogInitListener(SdkBase base, OnFinishInitListener listener)
  {
    this.base = base;
    this.listener = listener;
  }
  
  public final void finishInit(int code)
  {
    this.base.initFinishTime = System.currentTimeMillis();
    UniSdkUtils.d("UniSDK Base", this.base.getChannel() + " ntInit code: " + code);
    // Codes 0 and 2 take the success branch; any other code uses 7.
    if ((code == 0) || (code == 2))
    {
      UniSdkUtils.d("UniSDK Base", "StartupDialog.popStartupSecond");
      // When the dialog shows, its onShown sets heldInitResult to -2 before this call returns, so
      // a code of 0 is held and delivered after SHOW_MS; with no showing activity the value keeps
      // whatever it held before.
      StartupDialog.popStartupSecond(this.base.myCtx, new StartupDialogInitCallback(this));
      SdkBase.reportDetect(this.base.getDetectData(37, code, ""));
    }
    else
    {
      SdkBase.reportDetect(this.base.getDetectData(7, code, ""));
    }
    // Set before heldInitResult is read, so hasInit is true once the listener runs.
    this.base.hasInit = true;
    // -1: the caller is already waiting for the init result
    if (this.base.heldInitResult.get() == -1)
    {
      SdkBase.deliverInitResult(this.base, this.listener, code);
      return;
    }
    // On -2 the code is stored in heldInitResult; other values skip the listener.
    if (this.base.heldInitResult.get() == -2) {
      this.base.heldInitResult.set(code);
    }
  }
}
