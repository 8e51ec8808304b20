/*
 * Stand-in for the Huawei services' result status (com.huawei.hms.support.api.client.Status), used
 * by the billing stand-in in com.huawei.hms.iap. Not the maker's code: only the members that the
 * project calls. A status with a resolution stands for a page of the billing service (payment or
 * sign-in); "starting" it hands the page's answer, an Intent or none, to the activity's
 * onActivityResult on the main thread under the given request code, as the real page would.
 */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.Supplier;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Supplier<Intent> page;

    /** page computes the answer of the page that this status opens; null: no resolution. */
    public Status(int statusCode, String statusMessage, Supplier<Intent> page) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.page = page;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return page != null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (page == null || activity == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = page.get();
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException("result not delivered", e);
                }
            }
        });
    }
}
