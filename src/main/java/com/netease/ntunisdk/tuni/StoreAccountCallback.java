/*
 * HTTPCallback adapter that logs the ticket request's response and forwards it unchanged to the
 * given Callback.
 */
package com.netease.ntunisdk.tuni;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;

public final class StoreAccountCallback implements HTTPCallback {
   public final Callback callback;

   public StoreAccountCallback(Callback listener) {
      this.callback = listener;
   }

   /**
    * Hands the raw response, even an empty or null one, to onSuccess without parsing it; onFailed
    * is never called here.
    */
   @Override
   public final boolean processResult(String result, String extra) {
      UniSdkUtils.d("SdkToUni", String.format("/getTicket result=%s", result));
      // With a null listener the response is only logged.
      if (this.callback != null) {
         this.callback.onSuccess(result);
      }

      return false;
   }
}
