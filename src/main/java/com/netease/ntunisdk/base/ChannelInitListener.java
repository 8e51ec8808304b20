package com.netease.ntunisdk.base;

final class ChannelInitListener
  implements OnFinishInitListener
{
  final SdkBase base;
  final OnFinishInitListener listener;
  
  ChannelInitListener(SdkBase paramSdkBase, OnFinishInitListener paramOnFinishInitListener)
  {
    this.base = paramSdkBase;
    this.listener = paramOnFinishInitListener;
  }
  
  public final void finishInit(int paramInt)
  {
    this.base.initFinishTime = System.currentTimeMillis();
    UniSdkUtils.d("UniSDK Base", this.base.getChannel() + " ntInit code: " + paramInt);
    // Codes 0 and 2 share the 37 branch; no startup dialog here.
    if ((paramInt == 0) || (paramInt == 2)) {
      SdkBase.reportDetect(this.base.getDetectData(37, paramInt, ""));
    } else {
      SdkBase.reportDetect(this.base.getDetectData(7, paramInt, ""));
    }
    this.base.hasInit = true;
    // -1: the caller is already waiting for the init result
    if (this.base.heldInitResult.get() == -1)
    {
      SdkBase.deliverInitResult(this.base, this.listener, paramInt);
      return;
    }
    // On -2 the code waits in heldInitResult; other values leave it and skip the listener.
    if (this.base.heldInitResult.get() == -2) {
      this.base.heldInitResult.set(paramInt);
    }
  }
}
