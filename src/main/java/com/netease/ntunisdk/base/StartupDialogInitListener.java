package com.netease.ntunisdk.base;

final class StartupDialogInitListener
  implements OnFinishInitListener
{
  final SdkBase base;
  final OnFinishInitListener listener;
  
  StartupDialogInitListener(SdkBase paramSdkBase, OnFinishInitListener paramOnFinishInitListener)
  {
    this.base = paramSdkBase;
    this.listener = paramOnFinishInitListener;
  }
  
  public final void finishInit(int paramInt)
  {
    this.base.initFinishTime = System.currentTimeMillis();
    UniSdkUtils.d("UniSDK Base", this.base.getChannel() + " ntInit code: " + paramInt);
    // Codes 0 and 2 take the success branch; any other code uses 7.
    if ((paramInt == 0) || (paramInt == 2))
    {
      UniSdkUtils.d("UniSDK Base", "StartupDialog.popStartupSecond");
      StartupDialog.popStartupSecond(this.base.myCtx, new StartupDialogInitCallback(this));
      SdkBase.reportDetect(this.base.getDetectData(37, paramInt, ""));
    }
    else
    {
      SdkBase.reportDetect(this.base.getDetectData(7, paramInt, ""));
    }
    // Set before heldInitResult is read, so hasInit is true once the listener runs.
    this.base.hasInit = true;
    // -1: the caller is already waiting for the init result
    if (this.base.heldInitResult.get() == -1)
    {
      SdkBase.deliverInitResult(this.base, this.listener, paramInt);
      return;
    }
    // On -2 the code is stored in heldInitResult; other values skip the listener.
    if (this.base.heldInitResult.get() == -2) {
      this.base.heldInitResult.set(paramInt);
    }
  }
}
