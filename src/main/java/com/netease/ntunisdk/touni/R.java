package com.netease.ntunisdk.touni;

public final class R {
   private R() {
   }

   public static final class string {
      public static final int unisdk_channel_name = 2131558542;

      private string() {
      }
   }
}
