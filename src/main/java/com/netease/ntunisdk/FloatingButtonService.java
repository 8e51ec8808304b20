/*
 * Puts a round, 48 dp text button with the app's label at the screen's left edge as a system
 * overlay for as long as the service lives, and takes it away in onDestroy. The view is added once
 * in onCreate and removed once, with button nulled after, so the WindowManager holds at most one
 * instance. onBind returns null, so the service can only be started, not bound.
 */
package com.netease.ntunisdk;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.ngsharecompat.R;

/**
 * Shows the game's floating button over other apps while it runs (FloatingButtonUtil starts it
 * once the overlay right is granted); a tap brings the game back to the front.
 */
public class FloatingButtonService extends Service {
    private WindowManager windowManager;
    private TextView button;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // the circle with the game's name on it
        button = new TextView(this);
        button.setBackgroundResource(R.drawable.unishare_compat_floating_circle);
        button.setText(getApplicationInfo().loadLabel(getPackageManager()));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a launch intent for this package, the tap does nothing.
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launch != null) {
                    // NEW_TASK is required to start an activity from a service context;
                    // REORDER_TO_FRONT brings an existing activity forward instead of stacking a
                    // new one.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(launch);
                }
            }
        });
        // 48 dp in pixels, e.g. 96 px at density 2.0; the cast drops any fraction.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // TYPE_APPLICATION_OVERLAY from Android 8 on, TYPE_PHONE before; FLAG_NOT_FOCUSABLE leaves
        // key input with the window beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        windowManager.addView(button, lp);
    }

    @Override
    public void onDestroy() {
        // The null check and the reset below keep a second removal from reaching the
        // WindowManager.
        if (button != null) {
            windowManager.removeView(button);
            button = null;
        }
        super.onDestroy();
    }
}
