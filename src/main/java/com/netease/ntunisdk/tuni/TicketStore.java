/*
 * Keeps a login ticket, its secret, refresh settings, two hashes, a grey-hit flag and a per-device
 * random id in memory, and writes each through to SharedPreferences with apply() whenever prefs is
 * set. Getters load from prefs only while their field still holds its empty or -1 value, and fall
 * back to defaults such as a refresh interval of 3. prefs should be assigned before the first
 * read: without it, getTicketRefreshInterval fixes the interval at 3 for good, and getDevRandom
 * keeps an id that was never saved. Only getTicket and getTicketRefreshInterval lock on the
 * instance.
 */
package com.netease.ntunisdk.tuni;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.UUID;

public final class TicketStore {
    public SharedPreferences prefs;
    public String ticket;
    public String secret;
    /**
     * -1 means not loaded yet; saveTicket writes the interval to prefs but never updates this
     * field.
     */
    public int ticketRefreshInterval = -1;
    /**
     * Stays -1 until getTicket loads it from prefs; saveTicket stores the time only in prefs.
     */
    public long ticketRefreshTime = -1L;
    public int chooseAccount = -1;
    public String devRandom = null;
    public String encDataHash = "";
    public String ticketHash = "";
    public String greyHit;
    public boolean initialized = false;

    /**
     * Uses the cached value first, then the stored "dev_random", and only then a new UUID with its
     * four dashes removed (36 chars down to 32 hex chars), which is saved for later runs.
     */
    public final String getDevRandom() {
        if (TextUtils.isEmpty(devRandom)) {
            if (prefs != null) {
                devRandom = prefs.getString("dev_random", "");
            }
            if (TextUtils.isEmpty(devRandom)) {
                devRandom = UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) {
                    prefs.edit().putString("dev_random", devRandom).apply();
                }
            }
        }
        return devRandom;
    }

    public final void saveChooseAccount(int chooseAccount) {
        // The field is set before the null check, so with no prefs the choice is kept in memory
        // only.
        this.chooseAccount = chooseAccount;
        if (prefs == null) return;
        try {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("need_choose_account", this.chooseAccount);
                edit.apply();
            }
        } catch (Exception e) {
            UniSdkUtils.d("SdkToUni", "saveChooseAccount failed:" + e.getMessage());
        }
    }

    public final void saveUniDHash(String uniDHash) {
        // A null or empty hash is ignored, so the previous value stays both in memory and in
        // prefs.
        if (!TextUtils.isEmpty(uniDHash)) {
            this.encDataHash = uniDHash;
            if (prefs == null) return;
            prefs.edit().putString("uni_d_hash", uniDHash).apply();
        }
    }

    public final void saveUniTHash(String uniTHash) {
        // Same rule as saveUniDHash: an empty hash leaves the previous one in place.
        if (!TextUtils.isEmpty(uniTHash)) {
            this.ticketHash = uniTHash;
            if (prefs == null) return;
            prefs.edit().putString("uni_t_hash", uniTHash).apply();
        }
    }

    public final void saveTicket(String ticket, String secret, int interval, long triggerTime) {
        // An empty ticket changes nothing, not even the secret.
        if (TextUtils.isEmpty(ticket)) return;
        this.ticket = ticket;
        this.secret = secret;
        if (prefs == null) return;
        try {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("ticket", ticket);
                // An empty secret clears the field but leaves any older secret in prefs, so a
                // later reload from prefs can bring that older secret back.
                if (!TextUtils.isEmpty(secret)) {
                    edit.putString("secret", secret);
                }
                edit.putInt("ticket_refresh_interval", interval);
                edit.putLong("ticket_refresh_time", triggerTime);
                edit.apply();
            }
        } catch (Exception exception) {
            UniSdkUtils.d("SdkToUni", "setTicket failed:" + exception.getMessage());
        }
    }

    public final int getTicketRefreshInterval() {
        synchronized (this) {
            // Only the first call reads prefs; after that the cached value is returned, even if
            // saveTicket has stored a new interval since.
            if (ticketRefreshInterval == -1) {
                if (prefs == null) {
                    ticketRefreshInterval = 3;
                } else {
                    ticketRefreshInterval = prefs.getInt("ticket_refresh_interval", 3);
                }
            }
            return ticketRefreshInterval;
        }
    }

    public final String getTicket() {
        synchronized (this) {
            // Prefs are read only while the ticket is empty, so after saveTicket the value comes
            // from memory. With no prefs the ticket becomes "", so the next call tries prefs
            // again. Here the interval is always overwritten from prefs.
            if (TextUtils.isEmpty(ticket)) {
                if (prefs == null) {
                    ticket = "";
                    ticketRefreshInterval = 3;
                } else {
                    secret = prefs.getString("secret", "");
                    ticket = prefs.getString("ticket", "");
                    ticketRefreshInterval = prefs.getInt("ticket_refresh_interval", 3);
                    // With no stored time, the default is now, in wall-clock milliseconds.
                    ticketRefreshTime = prefs.getLong("ticket_refresh_time", System.currentTimeMillis());
                }
            }
            return ticket;
        }
    }

    public final void markGreyHit() {
        greyHit = "1";
        if (prefs == null) return;
        prefs.edit().putString("grey_hit", "1").apply();
    }
}
