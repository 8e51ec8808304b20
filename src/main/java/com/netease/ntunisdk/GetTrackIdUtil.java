/*
 * Queries the app store's content provider for install-attribution data about one package and
 * returns it as a JSONObject. getTrackId reads the first cursor row and chooses which columns to
 * read from how many columns the row has. It closes the cursor, then parses any extended JSON
 * column into separate keys. A failure during the query leaves only the keys already put, so
 * callers may get an empty object.
 */
package com.netease.ntunisdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrackIdUtil {
    private static final int INDEX_REFERRER = 0;
    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_START_DOWNLOAD_TIME = 2;
    private static final int INDEX_TRACKID = 4;
    private static final String TAG = "UniSDK huawei";
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    /**
     * 获取trackid
     */
    public static JSONObject getTrackId(Context myCtx, String packageName) {
        String trackid = null;
        Uri providerUri = Uri.parse(PROVIDER_URI);
        ContentResolver contentResolver = myCtx.getContentResolver();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = packageName;

        Cursor cursor = null;
        String extended_field = null;
        JSONObject jsonObject = new JSONObject();
        try {
            cursor = HookManager.queryContentResolver(contentResolver, providerUri, null, null, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // With more than four columns, the fifth column (index 4) holds a JSON string that
                // is parsed after the cursor is closed. Column 0 is not read in this branch, so no
                // "trackid" key is set.
                if (cursor.getColumnCount() > INDEX_TRACKID) {// 高版本
                    extended_field = cursor.getString(INDEX_TRACKID);

                    jsonObject.put("click_setup_time", cursor.getString(INDEX_ENTER_AG_TIME));
                    jsonObject.put("setup_finish_time", cursor.getString(INDEX_START_DOWNLOAD_TIME));
                } else if (cursor.getColumnCount() > 2) { // 低版本
                    trackid = cursor.getString(INDEX_REFERRER);
                    jsonObject.put("trackid", trackid);
                    String enterAppGalleryTime = cursor.getString(INDEX_ENTER_AG_TIME);
                    String startDownloadTime = cursor.getString(INDEX_START_DOWNLOAD_TIME);

                    jsonObject.put("click_setup_time", enterAppGalleryTime);
                    jsonObject.put("setup_finish_time", startDownloadTime);
                } else {
                    UniSdkUtils.d(TAG, "appgallery not support");
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Skipped when the query failed, returned no cursor or used the shorter layout, since
        // extended_field then stays null. Missing keys become empty strings through optString, and
        // malformed JSON keeps the keys already put.
        if (!TextUtils.isEmpty(extended_field)) {
            try {
                JSONObject extendedJson = new JSONObject(extended_field);
                jsonObject.put("channel", extendedJson.optString("channel"));
                jsonObject.put("callback", extendedJson.optString("callback"));
                jsonObject.put("taskid", extendedJson.optString("taskid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
