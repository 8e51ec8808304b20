/*
 * Resolves the module's text resources in a chosen language. init turns the config's code into a
 * Locale in a static field and fills the camera and save-image tips. getStringForLanguageCode then
 * reads each resource through a context set to that Locale. getPermissionText overwrites the
 * shared message fields, so a dialog reads them right after the call that fills them. All state is
 * static and shared process-wide.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.util.Locale;

/**
 * Texts of the web view in the language that the config names (a UniSDK code such as "zh_CN"),
 * or in the device's language when it names none. The permission texts are filled by
 * getPermissionText for one request at a time.
 */
public class LanguageUtil {

    private static final String TAG = "UniSDK LanguageUtil";

    /** Request kinds of getPermissionText. */
    public static final int PERMISSION_CAMERA = 327;
    public static final int PERMISSION_LOCATION = 328;
    public static final int PERMISSION_STORAGE = 329;

    /**
     * Null means the context's own configuration is used; only init sets it.
     */
    private static Locale sLocale;

    public static String msg = "";
    public static String sure = "";
    public static String cancel = "";
    public static String refuseTip = "";
    public static String settingTip = "";
    public static String enablePermissionTip = "true";
    public static String cameraTip = "";
    public static String saveImageSuccessTip = "";
    public static String saveImageFailTip = "";

    public static void init(Context context, WebViewConfig config) {
        // Reset first, so an init with an empty code drops a language set by an earlier init.
        sLocale = null;
        String code = config == null ? null : config.getLanguageCode();
        if (!TextUtils.isEmpty(code)) {
            String[] parts = StrUtil.uniSDKLanguageCodeToLocalCode(code);
            // Parts {"zh", "CN"} give Locale zh_CN; a single part gives a language-only Locale. An
            // empty array throws ArrayIndexOutOfBoundsException, which init does not catch.
            sLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        NgWebviewLog.d(TAG, "init language: " + sLocale);
        // These tips are read once per init, so they keep the language of the latest init.
        cameraTip = getStringForLanguageCode(context, R.string.ng_wv_camera_not_found);
        saveImageSuccessTip = getStringForLanguageCode(context, R.string.ng_wv_save_image_success);
        saveImageFailTip = getStringForLanguageCode(context, R.string.ng_wv_save_image_fail);
    }

    /**
     * The string resId in the configured language; "" when it cannot be read.
     */
    public static String getStringForLanguageCode(Context context, int resId) {
        try {
            Context ctx = context;
            if (sLocale != null) {
                // Works on a copy, so the context's own configuration is left unchanged; each call
                // builds a new configured context.
                Configuration conf = new Configuration(context.getResources().getConfiguration());
                conf.setLocale(sLocale);
                ctx = context.createConfigurationContext(conf);
            }
            return ctx.getString(resId);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getStringForLanguageCode Exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * Fills the texts of the permission dialog for one kind of request: PERMISSION_CAMERA,
     * PERMISSION_LOCATION or PERMISSION_STORAGE.
     */
    public static void getPermissionText(Context context, int requestKind, WebViewConfig config) {
        int msgId;
        if (requestKind == PERMISSION_CAMERA) {
            msgId = R.string.ng_wv_permission_camera;
        } else if (requestKind == PERMISSION_LOCATION) {
            msgId = R.string.ng_wv_permission_location;
        } else {
            msgId = R.string.ng_wv_permission_storage;
        }
        // All five fields are replaced on every call; a missing resource leaves "" in its field.
        msg = getStringForLanguageCode(context, msgId);
        sure = getStringForLanguageCode(context, R.string.ng_wv_sure);
        cancel = getStringForLanguageCode(context, R.string.ng_wv_cancel);
        refuseTip = getStringForLanguageCode(context, R.string.ng_wv_permission_refused);
        settingTip = getStringForLanguageCode(context, R.string.ng_wv_permission_setting);
    }
}
