/*
 * SdkBase.ntInit posts it to the main looper once init has finished, so the latest init listener
 * hears 0 again.
 */
package com.netease.ntunisdk.base;

/**
 * Deferred task: the call runs on whichever thread executes run(), always with 0.
 */
final class ReportInitAgain
  implements Runnable
{
  final SdkBase base;
  
  ReportInitAgain(SdkBase base)
  {
    this.base = base;
  }
  
  public final void run()
  {
    SdkBase.notifyInitListener(this.base, 0);
  }
}
