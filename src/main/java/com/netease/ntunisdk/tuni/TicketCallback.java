/*
 * Wraps a Callback for a ticket request. On success it parses the reply, saves the ticket in
 * ToUniState and its TicketStore together with the role key, refresh interval and current time. It
 * then publishes ticket, secret and device random as SdkMgr properties and forwards the raw reply.
 * Failures pass straight through to the wrapped callback.
 */
package com.netease.ntunisdk.tuni;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public final class TicketCallback implements Callback {
    public TicketCallback(String roleKey, Callback cb) {
        this.roleKey = roleKey;
        this.callback = cb;

    }

    public void onSuccess(Object data) {
        String rawData = (String) data;
        try {
            JSONObject reply = new JSONObject(rawData);
            String ticket = reply.optString("ticket");
            // A reply without a ticket counts as failure. It uses the reply's code (default 1) and
            // msg (default "unknown error") and passes the whole reply as data.
            if (TextUtils.isEmpty(ticket)) {
                this.onFailed(reply.optInt("code", 1), reply.optString("msg", "unknown error"), reply);
                return;
            } else {
                // Defaults to 3 when the reply has no refresh_interval.
                int refreshInterval = reply.optInt("refresh_interval", 3);
                ToUniState state = ToUniState.getInstance();
                state.ticket = ticket;
                state.store.saveTicket(ticket, roleKey, refreshInterval, System.currentTimeMillis());
                SdkMgr.getInst().setPropStr("TO_UNI_TICKET_SECRET", ToUniState.getInstance().getSecret());
                SdkMgr.getInst().setPropStr("TO_UNI_TICKET", ToUniState.getInstance().getTicket());
                // The device random is loaded from the store only when not already cached, so the
                // published TO_UNI_RANDOM is never the unloaded "".
                if (TextUtils.isEmpty(state.devRandom)) {
                    state.devRandom = state.store.getDevRandom();
                }
                SdkMgr.getInst().setPropStr("TO_UNI_RANDOM", state.devRandom);
            }
        } catch (Throwable e) {
            // A parse or storage failure reports code 1 with the raw reply as message. Any
            // properties set before the failure stay set.
            UniSdkUtils.e("SdkToUni", "uploadRoleInfo failed:" + e.getMessage());
            this.onFailed(1, rawData, new JSONObject());
            return;
        }
        // The wrapped callback hears onSuccess only after every storing step has completed.
        if (callback != null) {
            callback.onSuccess(rawData);
        }
    }

    public void onFailed(int ret, String errMsg, JSONObject info) {
        if (callback != null) {
            callback.onFailed(ret, errMsg, info);
        }
    }

    public final Callback callback;
    public final String roleKey;


}
