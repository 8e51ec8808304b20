/*
 * Passes the raw /store_enc_data response, even when empty or null, to the optional callback's
 * onSuccess. It never calls onFailed, and processResult always returns false.
 */
package com.netease.ntunisdk.tuni;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;

public final class StoreEncDataCallback implements HTTPCallback {
   public final Callback callback;

   public StoreEncDataCallback(Callback listener) {
      this.callback = listener;
   }

   @Override
   public final boolean processResult(String result, String extra) {
      UniSdkUtils.d("SdkToUni", String.format("/store_enc_data result=%s", result));
      if (this.callback != null) {
         this.callback.onSuccess(result);
      }

      return false;
   }
}
