/* Stand-in for the game services' entry (com.huawei.hms.jos.JosApps). Not the maker's code. */
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

public class JosApps {
    /**
     * The activity is ignored in this stub; the real client is bound to it.
     */
    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
