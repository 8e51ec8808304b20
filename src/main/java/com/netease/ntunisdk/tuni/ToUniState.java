/*
 * Holds the channel login state for the whole process as one lazily created singleton. It keeps
 * identity fields read by ChannelUrlBuilder, the current ticket and device random, and a
 * TicketStore opened on the "toease_common_store" SharedPreferences. init must run with a non-null
 * Context before the store can read preferences; until then getSecret returns "" and
 * isRefreshNeeded treats the refresh time as 0. Values are read from preferences on demand and
 * cached in the store's fields. -1 marks the numeric ones as not yet read.
 */
package com.netease.ntunisdk.tuni;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ToUniState {
   /**
    * volatile lets the double-checked locking in getInstance hand other threads a fully
    * constructed instance.
    */
   public static volatile ToUniState instance;
   public Context context;
   public String gameId;
   public String loginChannel;
   public String sourceLoginChannel;
   public String appChannel;
   public String packageName;
   public final String platform = "ad";
   public String transId;
   public String udid;
   public String appId;
   public String jfGas3Url;
   public String jfLogKey;
   public boolean initialized = false;
   public boolean greyHit;
   public boolean notChannelAccount = false;
   public String devRandom = "";
   /**
    * Stays null until the first isRefreshNeeded call, then holds that answer for the life of the
    * instance.
    */
   public AtomicBoolean refreshNeeded;
   public int chooseAccount = 0;
   public final TicketStore store = new TicketStore();
   public String ticket;

   public static ToUniState getInstance() {
      if (instance == null) {
         synchronized(ToUniState.class) {
            if (instance == null) {
               instance = new ToUniState();
            }
         }
      }

      return instance;
   }

   /**
    * Synchronized and idempotent. A null context is ignored, and only the first call with a
    * context loads state. The application context is kept, so an Activity passed here is not
    * retained.
    */
   public final synchronized void init(Context context) {
      if (context != null) {
         if (this.context == null) {
            this.context = context.getApplicationContext();
         }

         if (!this.initialized) {
            this.packageName = UniSdkUtils.getAppPackageName(context);
            // open the shared store once
            if (!this.store.initialized) {
               this.store.prefs = this.context.getSharedPreferences("toease_common_store", Context.MODE_PRIVATE);
               this.store.initialized = true;
            }
            this.ticket = this.store.getTicket();
            this.devRandom = this.store.getDevRandom();
            this.sourceLoginChannel = SdkMgr.getInst().getChannel();
            // grey_hit is read with default "0", and only while the store's value is still empty.
            if (TextUtils.isEmpty(this.store.greyHit)) {
               SharedPreferences prefs = this.store.prefs;
               if (prefs != null) {
                  this.store.greyHit = prefs.getString("grey_hit", "0");
               }
            }
            if (this.store != null) {
               int accountChoice = 0;
               int cached = this.store.chooseAccount;
               // Same lazy load as in ChannelUrlBuilder.buildUrl. A failed read leaves
               // this.chooseAccount at 0 and the store at -1, so a later reader retries.
               if (cached == -1) {
                  try {
                     SharedPreferences prefs = this.store.prefs;
                     if (prefs != null) {
                        cached = prefs.getInt("need_choose_account", 0);
                        this.store.chooseAccount = cached;
                        accountChoice = cached;
                     }
                  } catch (Exception e) {
                     UniSdkUtils.d("SdkToUni", "getChooseAccount failed:" + e.getMessage());
                  }
               } else {
                  accountChoice = cached;
               }
               this.chooseAccount = accountChoice;
            }
            // Set last, so if an earlier preference read throws, a later init call runs the
            // loading again.
            this.initialized = true;
         }
      }
   }

   /**
    * An empty cached ticket is reloaded from the store on each call until a non-empty one is
    * found.
    */
   public final String getTicket() {
      if (TextUtils.isEmpty(this.ticket)) {
         this.ticket = this.store.getTicket();
      }

      return this.ticket;
   }

   /**
    * An empty secret is re-read from preferences on each call. It returns "" without caching while
    * the store is not opened.
    */
   public final String getSecret() {
      if (TextUtils.isEmpty(this.store.secret)) {
         SharedPreferences prefs = this.store.prefs;
         if (prefs == null) {
            return "";
         }
         this.store.secret = prefs.getString("secret", "");
      }

      return this.store.secret;
   }

   public final boolean isRefreshNeeded() {
      if (this.store == null) {
         return false;
      } else {
         // Computed once and cached; later calls return the first answer even as time passes.
         if (this.refreshNeeded == null) {
            long refreshTime;
            synchronized(this.store) {
               // A missing prefs stores 0. Elapsed time then equals the whole epoch time,
               // thousands of days, so a refresh is always reported as due.
               if (this.store.ticketRefreshTime == -1L) {
                  SharedPreferences prefs = this.store.prefs;
                  if (prefs == null) {
                     this.store.ticketRefreshTime = 0L;
                  } else {
                     this.store.ticketRefreshTime = prefs.getLong("ticket_refresh_time", 0L);
                  }
               }
               refreshTime = this.store.ticketRefreshTime;
            }

            int interval = this.store.getTicketRefreshInterval();
            boolean needed = false;

            try {
               // elapsed whole days of wall-clock time compared with the refresh interval; a time
               // ahead of now (saved by the earlier since-boot clock, or a clock set back) is due
               long elapsed = System.currentTimeMillis() - refreshTime;
               // Integer division truncates to whole days. With interval 3, 2.5 days elapsed gives
               // 2 and no refresh; 3.1 days gives 3, which is at least 3, so a refresh is due.
               if (elapsed < 0 || (int)(elapsed / 86400000L) >= interval) {
                  needed = true;
               }
            } catch (Exception e) {
               UniSdkUtils.e("SdkToUni", "isRefreshNeeded failed:" + e.getMessage());
            }

            this.refreshNeeded = new AtomicBoolean(needed);
         }

         return this.refreshNeeded.get();
      }
   }

   /**
    * Looks for channel_ban/CHANNEL_GREY_HIT first under the external files dir, then under the
    * internal files dir, stopping at the first hit. Before init sets the context, the resulting
    * exception is caught and the result is false.
    */
   public final boolean hasGreyHitSwitchFile() {
      boolean found = false;

      try {
         File dir;
         File banDir;
         File switchFile;
         // getExternalFilesDir can return null when shared storage is unavailable. In that case
         // only the internal path is checked.
         dir = this.context.getExternalFilesDir(null);
         if (dir != null) {
            banDir = new File(dir, "channel_ban");
            switchFile = new File(banDir, "CHANNEL_GREY_HIT");
            if (switchFile.exists()) {
               UniSdkUtils.d("ChannelToEase", "checkGreyHitSwitchFileExists - found file at external path: " + switchFile.getAbsolutePath());
               found = true;
            }
         }

         if (!found) {
            dir = this.context.getFilesDir();
            if (dir != null) {
               banDir = new File(dir, "channel_ban");
               switchFile = new File(banDir, "CHANNEL_GREY_HIT");
               if (switchFile.exists()) {
                  UniSdkUtils.d("ChannelToEase", "checkGreyHitSwitchFileExists - found file at internal path: " + switchFile.getAbsolutePath());
                  found = true;
               }
            }
         }
      } catch (Exception e) {
         UniSdkUtils.e("ChannelToEase", "checkGreyHitSwitchFileExists exception: " + e.getMessage());
         e.printStackTrace();
      }

      UniSdkUtils.d("ChannelToEase", "checkGreyHitSwitchFileExists result: " + found);
      return found;
   }
}
