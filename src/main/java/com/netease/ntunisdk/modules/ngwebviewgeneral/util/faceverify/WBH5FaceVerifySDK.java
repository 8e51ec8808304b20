/*
 * Classifies web page origins as face-verification pages and, for pages that use the file chooser,
 * answers that chooser with a freshly recorded video. A single shared instance holds at most one
 * pending chooser callback of each kind. recordVideo launches the camera, and the host Activity
 * must forward its activity results to receiveH5FaceVerifyResult, which answers and clears the
 * pending callback. resetReceive answers with nothing and clears; recordVideo calls it itself when
 * the camera cannot be started.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

/**
 * Face verification pages in a web view: tells their origins apart and, for the older pages that
 * ask for a recorded video through a file chooser, records it with the front camera (request code
 * 17) and hands the result to the page's chooser callback.
 */
public class WBH5FaceVerifySDK {

    private static final String TAG = "UniSDK WBH5FaceVerifySDK";
    /**
     * Used both to start the recording and to recognise its result in receiveH5FaceVerifyResult,
     * which returns false for any other request code.
     */
    public static final int VIDEO_REQUEST = 17;

    /**
     * Eager singleton, so the pending callbacks below are shared by every web view that uses it.
     */
    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();

    /**
     * Pending callback from the pre-Lollipop chooser path; cleared after one answer.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from the Lollipop-and-later path; it takes an array, so one video becomes a
     * one-element array.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    /** Tencent cloud's face verification pages. */
    public boolean isTencentH5FaceVerify(String origin) {
        return hostEndsWith(origin, "kyc.qcloud.com") || hostEndsWith(origin, "tencentcloudapi.com");
    }

    /** NetEase Yidun's face verification pages. */
    public boolean isYDH5FaceVerify(String origin) {
        return hostEndsWith(origin, "dun.163.com") || hostEndsWith(origin, "dun.163yun.com");
    }

    /**
     * customUrls lists, comma-separated, the URL beginnings of the game's own verification pages.
     */
    public boolean isCustomFaceVerify(String origin, String customUrls) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(customUrls)) {
            return false;
        }
        for (String custom : customUrls.split(",")) {
            custom = custom.trim();
            // Matches when either string is a prefix of the other: with origin "ab", the entries
            // "a" and "abc" both match. Blank entries, such as the one after a trailing comma, are
            // skipped.
            if (!custom.isEmpty() && (origin.startsWith(custom) || custom.startsWith(origin))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hostEndsWith(String origin, String domain) {
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        // Only the parsed host is compared, so scheme, port and path don't matter; for domain "d",
        // the hosts "d" and "x.d" match but "xd" does not.
        String host = Uri.parse(origin).getHost();
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    public void recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        // acceptType is only logged; a video is recorded whatever the page asked for.
        NgWebviewLog.d(TAG, "recordVideoForApiBelow21 acceptType: " + acceptType);
        mUploadMessage = uploadMsg;
        recordVideo(activity);
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity, WebChromeClient.FileChooserParams fileChooserParams) {
        NgWebviewLog.d(TAG, "recordVideoForApi21 url: " + webView.getUrl());
        mUploadCallbackAboveL = filePathCallback;
        recordVideo(activity);
        // True tells the WebChromeClient caller that the chooser request is being handled, so the
        // stored callback must later receive a value.
        return true;
    }

    private void recordVideo(Activity activity) {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // The duration extra limits the recording to 10 seconds.
        intent.putExtra("android.intent.extra.durationLimit", 10);
        try {
            HookManager.startActivityForResult(activity, intent, VIDEO_REQUEST);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "recordVideo Exception: " + e.getMessage());
            // When no camera activity can be started, the pending callback is answered with null
            // at once, so the page is not left waiting for a result.
            resetReceive();
        }
    }

    /**
     * Takes a result of request code 17 for the waiting chooser callback; false for any other
     * result or when no recording was asked for.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST || (mUploadMessage == null && mUploadCallbackAboveL == null)) {
            return false;
        }
        // A cancelled capture, or one with no data, yields null, which the page sees as no file
        // chosen.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // When both callbacks are set, only the array one is answered; both are cleared below, so
        // a repeat of this result returns false.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
        } else {
            mUploadMessage.onReceiveValue(result);
        }
        mUploadCallbackAboveL = null;
        mUploadMessage = null;
        return true;
    }

    /**
     * Answers a waiting chooser callback with nothing, so the page can ask again.
     */
    public void resetReceive() {
        // Same priority as in receiveH5FaceVerifyResult: the array callback wins when both are
        // pending.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
        mUploadMessage = null;
    }
}
