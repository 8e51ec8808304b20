/*
 * Static helpers for logging and unpacking HMS ApiException errors, and for persisting the last
 * successful login type in a private SharedPreferences file.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;
import com.netease.ntunisdk.base.UniSdkUtils;

public class HuaweiSDKUtil {
    private final static String TAG = "UniSDK huawei";

    /**
     * A null exception is ignored. An ApiException also logs its status code; other exceptions log
     * only their message.
     */
    public static void printException(String scene, Exception e){
        if(e == null)
            return;
        if(e instanceof  ApiException){
            ApiException ae = (ApiException)e;
            int code = ae.getStatusCode();
            String msg = ae.getMessage();
            UniSdkUtils.d(TAG, String.format("<%s> Exception code = %d,msg = %s",scene,code,msg));
        }else{
            UniSdkUtils.d(TAG, String.format("<%s> Exception ,msg = %s",scene,e.getMessage()));
        }
    }

    /**
     * Returns 0 both for null and for any exception that is not an ApiException, so a 0 result
     * cannot be told apart from a missing code.
     */
    public static int getApiStatusCode(Exception e){
        if(e == null)
            return 0;
        if(e instanceof ApiException){
            ApiException ae = (ApiException)e;
            return ae.getStatusCode();
        }
        return 0;
    }

    /**
     * Returns null, not an empty string, when there is no ApiException to read.
     */
    public static String getApiMsg(Exception e){
        if(e == null)
            return null;
        if(e instanceof ApiException){
            ApiException ae = (ApiException)e;
            return ae.getMessage();
        }
        return null;
    }

    public static void saveLoginSuccessType(Context cxt, String loginSuccessType) {
        if (cxt == null)
            return;

        UniSdkUtils.d(TAG, "saveLoginSuccessType : " + loginSuccessType);
        SharedPreferences sp = cxt.getSharedPreferences("UniSDK_huawei_login", Context.MODE_PRIVATE);
        // commit writes synchronously, so a following getLoginSuccessType sees the new value.
        // GuestService stores "guest" on guest login and an empty string when guest state is
        // cleared.
        sp.edit().putString("type", loginSuccessType).commit();
    }

    public static String getLoginSuccessType(Context cxt) {
        if (cxt == null)
            return "";

        SharedPreferences sp = cxt.getSharedPreferences("UniSDK_huawei_login", Context.MODE_PRIVATE);
        return sp.getString("type", "");
    }
}
