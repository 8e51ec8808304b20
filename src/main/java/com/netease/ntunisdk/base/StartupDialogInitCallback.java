/*
 * Ties the startup dialog to init delivery: it marks heldInitResult while the dialog shows and
 * releases any held code when the dialog closes.
 */
package com.netease.ntunisdk.base;

/**
 * The second startup dialog's callback: while it shows, the init result waits in heldInitResult
 * (-2); when it has closed, a result that came meanwhile goes to the game, and heldInitResult is
 * back at -1.
 */
final class StartupDialogInitCallback
  implements StartupDialog.Callback
{
  final StartupDialogInitListener initListener;

  StartupDialogInitCallback(StartupDialogInitListener initListener)
  {
    this.initListener = initListener;
  }

  public final void onShown()
  {
    this.initListener.base.heldInitResult.set(-2);
  }

  public final void onClosed()
  {
    // getAndSet reads the held value and puts back -1 in one atomic step; for example, a stored 0
    // is returned and delivered, while the marker -2 is skipped.
    int code = this.initListener.base.heldInitResult.getAndSet(-1);
    if ((code != -1) && (code != -2)) {
      SdkBase.deliverInitResult(this.initListener.base, this.initListener.listener, code);
    }
  }
}
