/*
 * Shows a full-screen, non-cancelable dialog over an activity and reports onShown right away.
 * After SHOW_MS on the main thread, it dismisses the dialog and reports onClosed.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The startup screen shown after a successful init: a plain full-screen panel that closes by
 * itself after SHOW_MS. Without a showing activity nothing is shown and the callback is not called.
 */
public class StartupDialog {
    static final long SHOW_MS = 1500;

    public interface Callback {
        void onShown();

        void onClosed();
    }

    public static void popStartupSecond(Context ctx, final Callback callback) {
        // A plain Context or a finishing activity returns here, so neither onShown nor onClosed is
        // ever called.
        if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View panel = new View(ctx);
        panel.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        dialog.setContentView(panel);
        // Not cancelable, so the back key cannot close it; only the delayed runnable does.
        dialog.setCancelable(false);
        dialog.show();
        callback.onShown();
        // Posted to the main looper, so dismiss and onClosed run on the main thread whatever
        // thread called this, and onClosed always follows dismiss.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                callback.onClosed();
            }
        }, SHOW_MS);
    }
}
