/*
 * Builds channel web page URLs by copying identity, channel and ticket fields from the ToUniState
 * singleton into a parameter map, encoding it with TuniUtils.buildQueryString and putting the
 * result in place of the "{queryString}" placeholder. buildUrl also sends the account-choice flag.
 * buildUpgradeUrl leaves that flag out and redirects the upgrade guide route to the choose-account
 * route. Both pick enc_data from the CHANNEL_ENC_DATA_V1 SdkMgr property or the stored ticket.
 * State fields not yet set go into the HashMap as null values.
 */
package com.netease.ntunisdk.tuni;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class ChannelUrlBuilder {
   /**
    * banStatus is sent as decimal text under is_ban, and changePackage as "1" or "0". For example,
    * banStatus 2 with changePackage true gives is_ban=2 and change_package=1.
    */
   public static String buildUrl(String url, int banStatus, boolean changePackage) {
      HashMap<String, String> params = new HashMap<>();
      params.put("game_id", ToUniState.getInstance().gameId);
      params.put("login_channel", ToUniState.getInstance().loginChannel);
      params.put("source_login_channel", ToUniState.getInstance().sourceLoginChannel);
      params.put("transid", ToUniState.getInstance().transId);
      params.put("app_channel", ToUniState.getInstance().appChannel);
      params.put("package_name", ToUniState.getInstance().packageName);
      params.put("platform", ToUniState.getInstance().platform);
      params.put("udid", ToUniState.getInstance().udid);
      // A configured CHANNEL_ENC_DATA_V1 takes precedence and is tagged version "1". Otherwise the
      // stored ticket is sent, tagged version "2".
      String encData = SdkMgr.getInst().getPropStr("CHANNEL_ENC_DATA_V1", "");
      if (!TextUtils.isEmpty(encData)) {
         params.put("enc_data", encData);
         params.put("enc_version_code", "1");
      } else {
         params.put("enc_data", ToUniState.getInstance().getTicket());
         params.put("enc_version_code", "2");
      }

      // The same appId goes out under two keys, unisdk_appid and appid.
      params.put("unisdk_appid", ToUniState.getInstance().appId);
      params.put("appid", ToUniState.getInstance().appId);
      // jf_gas3_url is sent after reduction by TuniUtils.getBaseUrl, not as the raw stored URL.
      params.put("jf_gas3_url", TuniUtils.getBaseUrl(ToUniState.getInstance().jfGas3Url));
      params.put("jf_log_key", ToUniState.getInstance().jfLogKey);
      params.put("change_package", changePackage ? "1" : "0");
      // read the cached choice, falling back to the stored preference
      ToUniState state = ToUniState.getInstance();
      TicketStore store = state.store;
      int chooseAccount;
      if (store == null) {
         chooseAccount = state.chooseAccount;
      } else {
         chooseAccount = store.chooseAccount;
         // In the store, -1 means the value has not been loaded yet. It is set to 0 first, so a
         // missing prefs or a failed read still sends 0. Only a successful read is cached in
         // store.chooseAccount; after a failure the store keeps -1, and the next call tries again.
         if (chooseAccount == -1) {
            chooseAccount = 0;
            try {
               SharedPreferences prefs = store.prefs;
               if (prefs != null) {
                  chooseAccount = store.chooseAccount = prefs.getInt("need_choose_account", 0);
               }
            } catch (Exception e) {
               UniSdkUtils.d("SdkToUni", "getChooseAccount failed:" + e.getMessage());
            }
         }
      }
      params.put("need_choose_account", "" + chooseAccount);
      params.put("is_ban", "" + banStatus);
      String queryString = "";
      // If encoding throws UnsupportedEncodingException, queryString stays empty and the
      // placeholder is simply removed, giving a URL with no parameters.
      if (!params.isEmpty()) {
         try {
            queryString = TuniUtils.buildQueryString(params);
         } catch (UnsupportedEncodingException e) {
         }
      }

      // String.replace substitutes every occurrence of the literal placeholder. A URL without it
      // comes back unchanged.
      return url.replace("{queryString}", queryString);
   }

   /**
    * Sends the same fields as buildUrl except need_choose_account. The route is rewritten
    * afterwards.
    */
   public static String buildUpgradeUrl(String url, int banStatus, boolean changePackage) {
      HashMap<String, String> params = new HashMap<>();
      params.put("game_id", ToUniState.getInstance().gameId);
      params.put("login_channel", ToUniState.getInstance().loginChannel);
      params.put("source_login_channel", ToUniState.getInstance().sourceLoginChannel);
      params.put("transid", ToUniState.getInstance().transId);
      params.put("app_channel", ToUniState.getInstance().appChannel);
      params.put("package_name", ToUniState.getInstance().packageName);
      params.put("platform", ToUniState.getInstance().platform);
      params.put("udid", ToUniState.getInstance().udid);
      String encData = SdkMgr.getInst().getPropStr("CHANNEL_ENC_DATA_V1", "");
      if (!TextUtils.isEmpty(encData)) {
         params.put("enc_data", encData);
         params.put("enc_version_code", "1");
      } else {
         params.put("enc_data", ToUniState.getInstance().getTicket());
         params.put("enc_version_code", "2");
      }

      params.put("unisdk_appid", ToUniState.getInstance().appId);
      params.put("appid", ToUniState.getInstance().appId);
      params.put("jf_gas3_url", TuniUtils.getBaseUrl(ToUniState.getInstance().jfGas3Url));
      params.put("jf_log_key", ToUniState.getInstance().jfLogKey);
      params.put("change_package", changePackage ? "1" : "0");
      params.put("is_ban", "" + banStatus);
      String queryString = "";
      if (!params.isEmpty()) {
         try {
            queryString = TuniUtils.buildQueryString(params);
         } catch (UnsupportedEncodingException e) {
            // queryString stays empty
         }
      }

      url = url.replace("{queryString}", queryString);
      // Runs after the substitution. A URL without the guide fragment is returned with only the
      // query string filled in.
      url = url.replace("#/upgrade-to-netease/guide", "#/upgrade-to-netease/choose-account");
      return url;
   }
}
