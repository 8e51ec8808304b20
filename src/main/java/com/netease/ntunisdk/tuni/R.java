package com.netease.ntunisdk.tuni;

public final class R {
   private R() {
   }
}
