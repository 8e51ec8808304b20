/*
 * Answers permission requests from other modules, relayed through ModulesManager, by checking or
 * asking the given activity. When every named permission is already granted, the answer goes out
 * at once. Otherwise the request waits in two static fields until the activity forwards its
 * onRequestPermissionsResult here. Only one request can wait: a second one replaces the first,
 * whose source never gets an answer.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permissions of the web view, and the "permission" module of ModulesManager: a request
 * {"methodId": "requestPermission", "permissionName": "a,b", "extra": ...} from a module is asked
 * of the activity, and the module gets back {"result": "0,-1", "extra", "permissionName"}, one
 * PackageManager grant result ("0" granted) per permission, in order.
 */
public class PermissionUtil {

    private static final String TAG = "UniSDK PermissionUtil";
    public static final String MODULE = "permission";
    /**
     * The request code the activity receives back; results with other codes are left to the
     * caller.
     */
    public static final int REQUEST_CODE = 0x4e57;

    /**
     * Source and body of the one request waiting for the user; both are null when none is waiting.
     */
    private static String pendingSource;
    private static JSONObject pendingRequest;

    /**
     * Whether the app may write to shared storage, where a long-pressed image is saved.
     */
    public static boolean hasWritePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds the permission module, asking activity, to ModulesManager.
     */
    public static void registerModule(final Activity activity) {
        // The listener keeps the activity for as long as the module stays registered. Every call
        // is treated as a permission request; the target and the body's methodId are not read.
        ModulesManager.getInst().addModule(MODULE, new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String data) {
                request(activity, source, data);
            }
        });
    }

    private static void request(Activity activity, String source, String data) {
        JSONObject request;
        try {
            // A body that is not JSON is logged and dropped, and source gets no answer.
            request = new JSONObject(data);
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "request: not JSON: " + data);
            return;
        }
        // A missing permissionName gives "", which splits into one empty name, while "a,b" gives
        // {"a", "b"}. Spaces after commas stay part of the names.
        String[] names = request.optString("permissionName").split(",");
        int[] grants = new int[names.length];
        boolean all = true;
        for (int i = 0; i < names.length; i++) {
            // Each entry is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so with the second
            // of two refused, grants is {0, -1}.
            grants[i] = activity.checkSelfPermission(names[i]);
            all &= grants[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            answer(source, request, grants);
            return;
        }
        // Stored before asking, because the answer comes in a later call to
        // onRequestPermissionsResult.
        pendingSource = source;
        pendingRequest = request;
        NgWebviewLog.d(TAG, "asking the activity for " + request.optString("permissionName"));
        // Asks for all names again, including granted ones, so the result has one entry per name
        // in the same order.
        activity.requestPermissions(names, REQUEST_CODE);
    }

    /**
     * The activity's onRequestPermissionsResult; true when it answered a request of the module.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for other codes, and for a matching code with nothing waiting, such as a
        // second result for a request already answered.
        if (requestCode != REQUEST_CODE || pendingRequest == null) {
            return false;
        }
        String source = pendingSource;
        JSONObject request = pendingRequest;
        // Cleared before answering, so a new request started from within the callback is not wiped
        // afterwards.
        pendingSource = null;
        pendingRequest = null;
        answer(source, request, grantResults);
        return true;
    }

    private static void answer(String source, JSONObject request, int[] grants) {
        StringBuilder result = new StringBuilder();
        // Joins the codes with commas: {0, -1} gives "0,-1". An empty array, which Android sends
        // when a request is interrupted, gives "".
        for (int i = 0; i < grants.length; i++) {
            result.append(i == 0 ? "" : ",").append(grants[i]);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", result.toString());
            json.put("extra", request.optString("extra"));
            json.put("permissionName", request.optString("permissionName"));
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "answer JSONException: " + e.getMessage());
        }
        // Sent even if building the JSON failed partway, in which case the receiver gets fewer
        // fields.
        ModulesManager.getInst().callback(source, MODULE, json.toString());
    }
}
