/*
 * Builds the JSON requests that a home-screen widget sends to a remote service, and for the view
 * request also works out which app a widget instance shows and caches the server's answer. Each
 * public entry point loads the same three configs from WidgetApiUtil and AuthUtil and merges them
 * into one request object. It then picks an appId from the per-widget config stored through
 * AppUtil, adds device state such as language, uuid, battery and night mode, and posts to the
 * config's domain plus a fixed path. Only getView writes state: the widget's appId binding, the
 * returned view and its designId, the last two in one SharedPreferences file. The click, jump and
 * download calls read that cached designId, so the designId they send comes from the last
 * successful view response.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ViewUtil {

    /**
     * Path appended to the config's "domain" for view requests; it is the only path constant
     * visible outside this class.
     */
    public static final String VIEW_PATH = "/widget/view";

    private static final String CLICK_PATH = "/widget/click";

    private static final String JUMP_PATH = "/widget/jump";

    private static final String DOWNLOAD_PATH = "/widget/download";

    /**
     * Name of the SharedPreferences file that holds both entries per widget: the cached view JSON
     * keyed by the widget id, and the designId keyed by the widget id plus "_designId".
     */
    static private final String VIEW_CACHE = "[widget_sdk]view_cache";

    /**
     * Entry point for rendering. It returns an empty JSONObject when any of the three configs is
     * missing, but the private overload it delegates to can return null, so callers must handle
     * both an empty object and null. The random id for the widget is ensured first, so that step
     * runs even when a later config check fails.
     */
    public static JSONObject getView(Context context, int appWidgetId, String appKey, String widgetSize, String widgetType) {

        // The id is created once per widget id; later calls find it and skip the write.
        if (AppUtil.getRandomIdWithAppWidgetId(context, appWidgetId) == null) {
            AppUtil.cacheRandomIdWithAppWidgetId(context, appWidgetId);
        }

        JSONObject config = WidgetApiUtil.getConfig(context);
        // Each of the three checks treats null and an empty object alike and returns an empty
        // object rather than null.
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONObject();
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONObject();
        }

        // Auth lookup is keyed by gameId and roleId taken from the general config; either may be
        // null if the config lacks that key.
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONObject();
        }

        return getView(context, config, deviceConfig, authConfig, appWidgetId, appKey, widgetSize, widgetType);
    }

    /**
     * Merges the configs, resolves the appId, posts the view request and caches the result. It
     * returns the server's view on success, and null when no appId can be found or the server
     * reports the widget offline. On any other failure it returns the last cached view.
     */
    private static JSONObject getView(Context context, JSONObject config, JSONObject deviceConfig, JSONObject authConfig, int appWidgetId, String appKey, String widgetSize, String widgetType) {
        // Merge order matters: on a key clash deviceConfig overwrites config and authConfig
        // overwrites both, and the widget's "extra" added later overrides all three.
        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);

        String appId;
        // The appId is resolved in one of three ways. A widget that already has a stored config
        // uses its appId, falling back to appKey when that key is absent. A new widget with an
        // appKey binds to it; otherwise it takes an app id cached for its widgetType. The last two
        // cases persist the binding, so later calls take the first case.
        JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
        if (!appWidgetConfig.isEmpty()) {
            appId = appWidgetConfig.containsKey("appId") ? appWidgetConfig.getString("appId") : appKey;
            if (appWidgetConfig.containsKey("extra")) {
                // "extra" is stored as a JSON string and parsed here; a null parse result adds
                // nothing.
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        } else if (appKey != null && !appKey.isEmpty()) {
            // First view for this widget with an appKey: a cached config id, if present, is
            // appended. For example, appKey "A" with cached config id "7" stores and returns
            // "A_7", then removes "7" from the cache so the next new widget does not pick it up.
            appId = appKey;
            JSONObject configJson = new JSONObject();
            String cachedConfigId = AppUtil.getCachedConfigId(context, appKey);
            if (cachedConfigId == null || cachedConfigId.isEmpty()) {
                configJson.put("appId", appKey);
            } else {
                configJson.put("appId", appKey + "_" + cachedConfigId);
            }
            AppUtil.setAppWidgetConfig(context, appWidgetId, configJson);
            if (cachedConfigId != null && !cachedConfigId.isEmpty()) {
                AppUtil.removeCachedConfigId(context, appKey, cachedConfigId);
            }
            if (cachedConfigId != null && !cachedConfigId.isEmpty()) {
                appId = appId + "_" + cachedConfigId;
            }
        }  else {
            // With no appKey, the code falls back to an app id cached for this widgetType; without
            // one there is nothing to show and null is returned.
            Log.i("[widget_sdk]", "getCachedAppId:" + widgetType);
            String cachedAppId = AppUtil.getCachedAppId(context, widgetType);
            if (cachedAppId == null || cachedAppId.isEmpty()) {
                Log.i("[widget_sdk]", "cachedAppId is empty");
                return null;
            }
            JSONObject configJson = new JSONObject();
            String cachedConfigId = AppUtil.getCachedConfigId(context, cachedAppId);
            if (cachedConfigId == null || cachedConfigId.isEmpty()) {
                configJson.put("appId", cachedAppId);
            } else {
                configJson.put("appId", cachedAppId + "_" + cachedConfigId);
            }
            AppUtil.setAppWidgetConfig(context, appWidgetId, configJson);
            // Both cached ids are consumed once they are stored in the widget config, so each
            // cached app id binds to one widget.
            AppUtil.removeCachedAppId(context, widgetType, cachedAppId);
            if (cachedConfigId != null && !cachedConfigId.isEmpty()) {
                AppUtil.removeCachedConfigId(context, cachedAppId, cachedConfigId);
            }
            // Same appId format as in the appKey case: cached app id "B" and config id "2" give
            // "B_2", matching the value just stored.
            if (cachedConfigId == null || cachedConfigId.isEmpty()) {
                appId = cachedAppId;
            } else {
                appId = cachedAppId + "_" + cachedConfigId;
            }

        }

        // Reached when the stored config has no appId and appKey is null or empty.
        if (appId == null || appId.isEmpty()) {
            Log.i("[widget_sdk]", "appId is empty");
            return null;
        }

        data.put("appId", appId);

        // -1 is the default returned when no designId is cached, so the field is left out until a
        // view response has supplied one.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }

        // Empty-string defaults make the request always carry server and roleId, even when no
        // merged source set them.
        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }

        data.put("size", widgetSize);

        data.put("mode", "view");

        data.put("language", LangUtil.getLang(context));

        data.put("uuid", UuidUtil.getUuid(context));

        // Battery fields are sent only on Android O and later; older devices omit them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }

        // Fixed value 3, sent by all four request builders in this class.
        data.put("sdkVersion", 3);

        // Night mode is true only when the UI mode's night bits equal UI_MODE_NIGHT_YES; an
        // undefined night mode counts as false.
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        data.put("nightMode", isDarkMode);

        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);

        // Reports the widget as added using server and roleId from the general config, not from
        // the merged data, so "extra" overrides and the empty-string defaults do not reach this
        // call. It runs before the view request, whatever that request's outcome.
        WidgetApiUtil.updateWidgetAdded(context, config.getString("server"), config.getString("roleId"), appId);

        String url = config.getString("domain") + VIEW_PATH;

        JSONObject res = HttpUtil.sendPost(url, data.toJSONString(), null);

        // Success means a statusCode of 200. A null response, a missing code or any other code
        // falls through to the cached view.
        if (res != null && res.containsKey("statusCode") && res.getIntValue("statusCode") == 200) {

            JSONObject body = res.getJSONObject("data");

            // An offline widget returns null without touching the cache, so a later failed request
            // still falls back to the last view cached while online.
            if (!body.getBoolean("online")) {
                Log.i("[widget_sdk]", "offline: " + appWidgetId);
                return null;
            }

            JSONObject view = body.getJSONObject("view");

            // designId and view are cached together, so the designId sent by later click, jump and
            // download calls matches the view last stored.
            cacheDesignId(context, appWidgetId, body.getLong("designId"));
            cacheView(context, appWidgetId, view);

            return view;
        } else {
           Log.i("[widget_sdk]", "get view error :" + JSONObject.toJSONString(res));

           // Without a cached entry this parses the "{}" default and returns an empty object, not
           // null.
           return getCachedView(context, appWidgetId);
        }
    }

    /**
     * Overwrites any earlier view for this widget id. apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public static void cacheView(Context context, int appWidgetId, JSONObject view) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(String.valueOf(appWidgetId), view.toJSONString());
        editor.apply();
    }

    public static JSONObject getCachedView(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        String cachedView = prefs.getString(String.valueOf(appWidgetId), "{}");
        return JSONObject.parseObject(cachedView);
    }

    /**
     * Stored under "<widgetId>_designId", for example "42_designId", so it sits in the same file
     * as the view entry "42" without clashing.
     */
    private static void cacheDesignId(Context context, int appWidgetId, Long designId) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(appWidgetId + "_" + "designId", designId);
        editor.apply();
    }

    /**
     * Returns -1 when nothing is cached; every caller here treats -1 as no designId.
     */
    public static Long getCachedDesignId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        return prefs.getLong(appWidgetId + "_" + "designId", -1);
    }


    /**
     * Reports a tap on a widget element named by dataKey. Unlike getView it never persists
     * anything. appId is the stored widget config's appId when present, otherwise appKey. The
     * method returns without sending anything when any config or the appId is missing.
     */
    public static void click(Context context, int appWidgetId, String appKey, String dataKey) {
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appKey + "_" + dataKey);

        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);

        String appId = appKey;

        JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
        if (!appWidgetConfig.isEmpty()) {
            appId = appWidgetConfig.containsKey("appId") ? appWidgetConfig.getString("appId") : appId;
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        }

        if (appId == null || appId.isEmpty()) {
            Log.i("[widget_sdk]", "appId is empty");
            return;
        }

        data.put("appId", appId);

        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }

        data.put("dataKey", dataKey);
        data.put("mode", "click");
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }

        // Sends the designId only after a view response has cached one for this widget.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }

        data.put("sdkVersion", 3);

        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        data.put("nightMode", isDarkMode);

        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);

        String url = config.getString("domain") + CLICK_PATH;

        // The response is only logged; a failure is neither retried nor reported to the caller.
        JSONObject json = HttpUtil.sendPostAsyncBlock(url, data.toJSONString(), null);

        if (json != null && json.containsKey("statusCode") && json.getIntValue("statusCode") == 200) {
            Log.i("[widget_sdk]", "click success:"  + JSONObject.toJSONString(json));
        } else {
            Log.i("[widget_sdk]", "click failed:"  + JSONObject.toJSONString(json));
        }
    }

    /**
     * Reports a tap that opens url, building the same payload as click with mode "jump" plus the
     * url. The request goes through sendPostAsync and its result is not read.
     */
    public static void jump(Context context, int appWidgetId, String appKey, String dataKey, String url) {
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appKey + "_" + dataKey);

        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);

        String appId = appKey;

        JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
        if (!appWidgetConfig.isEmpty()) {
            appId = appWidgetConfig.containsKey("appId") ? appWidgetConfig.getString("appId") : appId;
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        }

        if (appId == null || appId.isEmpty()) {
            Log.i("[widget_sdk]", "appId is empty");
            return;
        }

        data.put("appId", appId);

        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }

        data.put("dataKey", dataKey);
        data.put("mode", "jump");
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }

        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }

        data.put("sdkVersion", 3);

        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        data.put("nightMode", isDarkMode);

        if (url != null && url.contains("#visionwidget_")) {
            url = url.split("#visionwidget_")[0];
        }

        data.put("url", url);

        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);


        // Named requestUrl because url already holds the page address sent in the payload.
        String requestUrl = config.getString("domain") + JUMP_PATH;

        HttpUtil.sendPostAsync(requestUrl, data.toJSONString(), null);
    }

    /**
     * Reports a download state for the widget's app. downloadStatus is passed through unchecked,
     * and the rest of the payload matches click without dataKey. The method returns without a
     * request in the same missing-config and missing-appId cases.
     */
    public static void download(Context context, int appWidgetId, String appKey, String downloadStatus) {
        Log.i("[widget_sdk]", "download: " + appWidgetId + "_" + appKey);

        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);

        String appId = appKey;

        JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
        if (!appWidgetConfig.isEmpty()) {
            appId = appWidgetConfig.containsKey("appId") ? appWidgetConfig.getString("appId") : appId;
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        }

        if (appId == null || appId.isEmpty()) {
            Log.i("[widget_sdk]", "appId is empty");
            return;
        }

        data.put("appId", appId);

        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }

        data.put("mode", "download");
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }

        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }

        data.put("sdkVersion", 3);

        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        data.put("nightMode", isDarkMode);

        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);

        data.put("downloadStatus", downloadStatus);

        String url = config.getString("domain") + DOWNLOAD_PATH;

        // Works like jump: the request is handed to sendPostAsync and no response is read here.
        HttpUtil.sendPostAsync(url, data.toJSONString(), null);
    }


}
