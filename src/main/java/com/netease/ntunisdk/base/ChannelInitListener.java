/*
 * Wraps the game's init listener for the channel's init. On a result it stamps the finish time,
 * logs and reports a detect event, and marks init done. It then hands the code on according to
 * heldInitResult.
 */
package com.netease.ntunisdk.base;

final class ChannelInitListener
  implements OnFinishInitListener
{
  final SdkBase base;
  final OnFinishInitListener listener;
  
  ChannelInitListener(SdkBase base, OnFinishInitListener listener)
  {
    this.base = base;
    this.listener = listener;
  }
  
  public final void finishInit(int code)
  {
    // Must come before getDetectData, which puts this time into the event.
    this.base.initFinishTime = System.currentTimeMillis();
    UniSdkUtils.d("UniSDK Base", this.base.getChannel() + " ntInit code: " + code);
    // Codes 0 and 2 share the 37 branch; no startup dialog here.
    if ((code == 0) || (code == 2)) {
      SdkBase.reportDetect(this.base.getDetectData(37, code, ""));
    } else {
      SdkBase.reportDetect(this.base.getDetectData(7, code, ""));
    }
    // Set for every code, failures included.
    this.base.hasInit = true;
    // -1: the caller is already waiting for the init result
    if (this.base.heldInitResult.get() == -1)
    {
      SdkBase.deliverInitResult(this.base, this.listener, code);
      return;
    }
    // On -2 the code waits in heldInitResult; other values leave it and skip the listener.
    if (this.base.heldInitResult.get() == -2) {
      this.base.heldInitResult.set(code);
    }
  }
}
