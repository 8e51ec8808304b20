/*
 * Generic result listener: one success value, or a failure code, message and JSON data.
 */
package com.netease.ntunisdk.tuni;

import org.json.JSONObject;

public interface Callback<T> {
   void onSuccess(T result);

   void onFailed(int code, String message, JSONObject data);
}
