/*
 * Starts and stops the floating button service, and asks the user for the overlay permission at
 * most once. sIntent marks a running service, so startSingle starts it at most once and stop
 * clears it; sCallback holds whoever waits on the permission flow. shouldReqPermission must be
 * called before reqPermission, because it lazily opens the SharedPreferences that the dialog
 * buttons write to. The host Activity must forward its results to onActivityResult so the callback
 * fires after the settings screen closes.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

class FloatingButtonUtil {
    interface Callback {
        void done();
    }

    private static final String TAG = "FloatingButtonUtil";
    /**
     * Masking with 0xffff keeps the request code within 0..65535.
     */
    private static final int REQ_CODE = Math.abs(-1867025638) & 0xffff;
    /**
     * Persisted under the key state; only STATE_NULL lets the dialog be shown again.
     */
    private static final int STATE_NULL = 0;
    private static final int STATE_AGREE = 1;
    private static final int STATE_REJECT = 2;
    private static Intent sIntent;
    private static Callback sCallback;
    private static SharedPreferences sharedPreferences;

    static void startSingle(Context context) {
        // Does nothing without overlay permission; a non-null sIntent means the service was
        // already started here.
        if (canShowFloatBtn(context)) {
            if (sIntent == null) {
                Intent intent = new Intent(context, FloatingButtonService.class);
                context.startService(intent);
                sIntent = intent;
            }
        }
    }

    static void stop(Context context) {
        if (sIntent != null) {
            context.stopService(sIntent);
            sIntent = null;
        }
    }

    private static boolean isOppoR9s() {
        // oppo r9s具有权限但是没有悬浮框权限
        return Build.MODEL.toLowerCase().contains("r9s") && "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True only when the manifest requests SYSTEM_ALERT_WINDOW and the device is not the model
     * matched by isOppoR9s; any lookup failure returns false.
     */
    static boolean hasFloatingPermission(Context context) {
        try {
            //检查AndroidManifest中是否声明了悬浮窗权限
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        return !isOppoR9s();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 不需要权限的系统，不需要过滤R9
    static boolean canShowFloatBtn(Context context) {
        // Below API 23 (M) overlays need no runtime grant, so true is returned there without
        // asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    ///////////////////////////////////
    //             权限申请
    ///////////////////////////////////
    // 是否应该申请权限
    static boolean shouldReqPermission(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("FloatingButtonUtil", Context.MODE_PRIVATE);
        }
        // Once the user has agreed or rejected, the stored state stops further requests, even if
        // the permission was never granted.
        return sharedPreferences.getInt("state", STATE_NULL) == STATE_NULL;
    }

    private static int getStringId(Context context, String name) {
        // Looks up a string resource by name at runtime; getIdentifier returns 0 when the name is
        // absent.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    // 申请悬浮权限前，弹提示框
    static void reqPermission(final Activity context, Callback callback) {
        // Kept static so onActivityResult, called later from outside the dialog, can reach it; a
        // new call replaces any earlier callback.
        sCallback = callback;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(getStringId(context, "unishare_compat_float_message"))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (sCallback != null) {
                            sCallback.done();
                        }
                    }
                })
                .setPositiveButton(getStringId(context, "unishare_compat_float_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing records the state and opens the overlay settings for this
                        // package; done is deferred to onActivityResult.
                        sharedPreferences.edit().putInt("state", STATE_AGREE).commit();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        HookManager.startActivityForResult(context, intent, REQ_CODE);
                    }
                })
                .setNegativeButton(getStringId(context, "unishare_compat_float_reject"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejecting records the state and finishes at once, as cancelling the
                        // dialog does.
                        sharedPreferences.edit().putInt("state", STATE_REJECT).commit();
                        if (sCallback != null) {
                            sCallback.done();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    static void onActivityResult(int requestCode) {
        // Any result for this request code runs the callback, whether or not the permission was
        // granted.
        if (REQ_CODE == requestCode) {
            if (sCallback != null) {
                sCallback.done();
            }
        }
    }
}
