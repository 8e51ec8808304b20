/*
 * Holds one grey-hit outcome for a device: its udid, hash value, hit flag and threshold. toJson
 * turns these into a JSON object.
 */
package com.netease.ntunisdk.tuni;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public final class GreyHitResult {
   public String udid;
   public int hashValue;
   public boolean isGreyHit;
   public int greyHitThreshold;

   public GreyHitResult(String udid, int hashValue, boolean isGreyHit, int greyHitThreshold) {
      this.udid = udid;
      this.hashValue = hashValue;
      this.isGreyHit = isGreyHit;
      this.greyHitThreshold = greyHitThreshold;
   }

   public JSONObject toJson() {
      JSONObject json = new JSONObject();

      try {
         json.put("udid", this.udid);
         // hashValue is written under the key "hashCode". If a put throws, the partly filled
         // object is still returned.
         json.put("hashCode", this.hashValue);
         json.put("isGreyHit", this.isGreyHit);
         json.put("greyHitThreshold", this.greyHitThreshold);
      } catch (Exception e) {
         UniSdkUtils.e("SdkToUni", "GreyHit toJson failed:" + e.getMessage());
      }

      return json;
   }
}
