/*
 * Handles the /createorder HTTP response. It parses the JSON body, records the server's code,
 * subcode, error text and anti-addiction fields on the OrderInfo, and publishes the aas_version
 * list as the AAS_VERSION property. With code 200 it copies the order identifiers onto the order
 * and hands it to ToUni.checkOrder. An empty body, any other code or a JSON parse error sets order
 * status 3 with reason "create order fail" and reports onFailed(3, ...) to the optional callback.
 * processResult returns false on every path.
 */
package com.netease.ntunisdk.tuni;

import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreateOrderCallback implements HTTPCallback {
   public final OrderInfo orderInfo;
   /**
    * May be null; each use checks it before calling.
    */
   public final Callback callback;

   public CreateOrderCallback(OrderInfo orderInfo, Callback callback) {
      this.orderInfo = orderInfo;
      this.callback = callback;
   }

   @Override
   public final boolean processResult(String result, String extra) {
      UniSdkUtils.d("ChannelToEase", "/createorder result=" + result);
      // Covers both null and "" bodies. That same value is passed on as the failure message.
      if (TextUtils.isEmpty(result)) {
         UniSdkUtils.e("ChannelToEase", "/createorder no response");
         this.orderInfo.setOrderStatus(3);
         this.orderInfo.setOrderErrReason("create order fail");
         if (this.callback != null) {
            this.callback.onFailed(3, result, new JSONObject());
         }

         return false;
      } else {
         String failMsg = "create order fail";
         try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            int subCode = json.optInt("subcode");
            String err = json.optString("err");
            String msg = json.optString("msg");
            // Absent fields get defaults: popup becomes "None" and aas_ff_code becomes -1, so a
            // missing anti-addiction code is told apart from 0.
            String popup = json.optString("popup", "None");
            int aasFfCode = json.optInt("aas_ff_code", -1);
            String aasFfRule = json.optString("aas_ff_rule");
            JSONArray aasVersions = json.optJSONArray("aas_version");
            StringBuilder builder;
            int index;
            // AAS_VERSION is only overwritten when aas_version is a JSON array. An empty array
            // stores "".
            if (aasVersions != null) {
               builder = new StringBuilder();

               // join the versions with commas
               for(index = 0; index < aasVersions.length(); ++index) {
                  // The separator is appended after each element except the last, which appends
                  // itself instead. For example, ["a","b","c"] builds "a," then "a,b," then
                  // "a,b,c".
                  String part = ",";
                  if (index == aasVersions.length() - 1) {
                     part = aasVersions.optString(index);
                  } else {
                     builder.append(aasVersions.optString(index));
                  }

                  builder.append(part);
               }

               SdkMgr.getInst().setPropStr("AAS_VERSION", builder.toString());
            }

            // For code 420 the server's message field, if non-empty, replaces err. That text is
            // then stored as the JF message.
            if (420 == code) {
               msg = json.optString("message");
               if (!TextUtils.isEmpty(msg)) {
                  err = msg;
               }

               if ("None".equalsIgnoreCase(popup)) {
               }
            }

            // These run before the code check, so failed orders also carry the server's code,
            // subcode and message.
            this.orderInfo.setJfCode(code);
            this.orderInfo.setJfSubCode(subCode);
            this.orderInfo.setJfMessage(err);
            this.orderInfo.setJfAasFfCode(aasFfCode);
            this.orderInfo.setJfAasFfRule(aasFfRule);
            // Any code other than 200 fails, including a missing code, since optInt gives 0. The
            // shared failure handling below the try then reports msg.
            if (200 != code) {
               failMsg = msg;
            } else {
               // optString gives "" when sn is absent, and that "" becomes the order id.
               String sn = json.optString("sn");
               JSONObject data = json.optJSONObject("data");
               String value;
               // data.consumesn and data.etc are applied first. A non-empty top-level sdkOrderId
               // or etc set below overrides them.
               if (data != null && data.has("consumesn")) {
                  value = data.optString("consumesn");
                  this.orderInfo.setSdkOrderId(value);
               }

               if (data != null) {
                  value = data.optString("etc");
                  if (!TextUtils.isEmpty(value)) {
                     this.orderInfo.setOrderEtc(value);
                  }
               }

               value = json.optString("etc");
               String sdkOrderId = json.optString("sdkOrderId");
               String signature = json.optString("signature");
               this.orderInfo.setOrderId(sn);
               if (!TextUtils.isEmpty(value)) {
                  this.orderInfo.setOrderEtc(value);
               }

               if (!TextUtils.isEmpty(sdkOrderId)) {
                  this.orderInfo.setSdkOrderId(sdkOrderId);
               }

               if (!TextUtils.isEmpty(signature)) {
                  this.orderInfo.setSignature(signature);
               }

               UniSdkUtils.i("ChannelToEase", "/createorder success");
               // The callback is not invoked on this path. The order goes to ToUni.checkOrder with
               // a null first argument.
               ToUni.getInstance().checkOrder(null, this.orderInfo);
               return false;
            }
         } catch (JSONException e) {
            // failMsg is still "create order fail" here, so a malformed body reports that fixed
            // text.
            e.printStackTrace();
         }

         // Reached both by a malformed JSON body and by a non-200 code, which reports the server's
         // msg once.
         UniSdkUtils.e("ChannelToEase", "/createorder fail");
         this.orderInfo.setOrderStatus(3);
         this.orderInfo.setOrderErrReason("create order fail");
         if (this.callback != null) {
            this.callback.onFailed(3, failMsg, new JSONObject());
         }

         return false;
      }
   }
}
