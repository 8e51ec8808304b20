/*
 * Reads the settings of one page once, at construction, from the open request's JSON, and after
 * that only answers getters; the orientation is the only value that can change later. NgWebView
 * builds one per opened page and hands it to the UniWebView.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import org.json.JSONObject;

/**
 * Settings of one web view, read from the NGWebViewOpenURL request. The no-argument form gives a
 * plain web view: no gmbridge, no float view, not independent.
 */
public class WebViewConfig {

    /**
     * Text settings start empty, and optString gives "" for a missing key, so these getters return
     * "" rather than null when a key is absent.
     */
    private String webviewCtx = "";
    private String yyGameID = "";
    private String appVersionName = "";
    private String scriptVersion = "";
    private String channelID = "";
    private String additionalUserAgent = "";
    private String customFaceVerifyUrl = "";
    private String gmbridgeVersion = "";
    private String languageCode = "";
    private String customJS = "";
    private boolean floatView;
    private boolean gmbridge;
    private boolean independentWebview;
    private boolean flushCookie;
    private boolean hasPdfView;
    private boolean showCamera;
    private boolean deleteCamera;
    private int orientation;
    /**
     * Null unless the request carried gmbridgeLanguageInfo as a JSON object.
     */
    private GmbridgeLanguageInfo gmbridgeLanguageInfo;

    /**
     * Titles of the image picker's two items given by a gmbridge page.
     */
    public static class GmbridgeLanguageInfo {
        public String mASButtonTitleLibrary;
        public String mASButtonTitleCamera;
    }

    public WebViewConfig() {
    }

    /**
     * Flags may be given as "1"/"0", "true"/"false" or booleans.
     */
    public WebViewConfig(JSONObject params) {
        // A number given for a text key comes back as its text, so "webviewCtx": 12 reads as "12".
        webviewCtx = params.optString("webviewCtx");
        yyGameID = params.optString("YYGameID");
        appVersionName = params.optString("appVersionName");
        scriptVersion = params.optString("scriptVersion");
        channelID = params.optString("channelID");
        additionalUserAgent = params.optString("additionalUserAgent");
        customFaceVerifyUrl = params.optString("customFaceVerifyUrl");
        gmbridgeVersion = params.optString("gmbridgeVersion");
        // The request key is language, not languageCode.
        languageCode = params.optString("language");
        customJS = params.optString("customJS");
        floatView = flag(params, "isFloatView");
        gmbridge = flag(params, "isGmbridge");
        independentWebview = flag(params, "isIndependentWebview");
        flushCookie = flag(params, "flushCookie");
        hasPdfView = flag(params, "hasPdfView");
        showCamera = flag(params, "showCamera");
        deleteCamera = flag(params, "deleteCamera");
        // A missing or non-numeric orientation gives 0, which leaves the activity's own
        // orientation.
        orientation = params.optInt("orientation", 0);
        JSONObject lang = params.optJSONObject("gmbridgeLanguageInfo");
        // A value that is absent or not an object leaves the info null, and a missing title inside
        // it reads as "".
        if (lang != null) {
            gmbridgeLanguageInfo = new GmbridgeLanguageInfo();
            gmbridgeLanguageInfo.mASButtonTitleLibrary = lang.optString("ASButtonTitleLibrary");
            gmbridgeLanguageInfo.mASButtonTitleCamera = lang.optString("ASButtonTitleCamera");
        }
    }

    private static boolean flag(JSONObject params, String key) {
        // optString turns a boolean true into "true", so true, "TRUE" and "1" all give true, while
        // "0", "yes", 2 or a missing key give false.
        String v = params.optString(key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public String getWebviewCtx() {
        return webviewCtx;
    }

    public String getYYGameID() {
        return yyGameID;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getScriptVersion() {
        return scriptVersion;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getAdditionalUserAgent() {
        return additionalUserAgent;
    }

    public String getCustomFaceVerifyUrl() {
        return customFaceVerifyUrl;
    }

    public String getGmbridgeVersion() {
        return gmbridgeVersion;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Script run on each finished page: a local file, an http(s) URL or the script itself.
     */
    public String getCustomJS() {
        return customJS;
    }

    public GmbridgeLanguageInfo getGmbridgeLanguageInfo() {
        return gmbridgeLanguageInfo;
    }

    public boolean isFloatView() {
        return floatView;
    }

    public boolean isGmbridge() {
        return gmbridge;
    }

    public boolean isIndependentWebview() {
        return independentWebview;
    }

    public boolean isFlushCookie() {
        return flushCookie;
    }

    public boolean isHasPdfView() {
        return hasPdfView;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isDeleteCamera() {
        return deleteCamera;
    }

    /**
     * 1 landscape, 2 portrait; any other value leaves the activity's own.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Changes what NgWebView applies when the page later asks for its orientation.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
