/*
 * Links the engine to the OPPO Oiface service. initialize first asks the service for its version
 * and treats a null reply, or one starting with "null:", as the service being absent, leaving the
 * flag false. When the arguments ask for callbacks, system status strings are relayed to the
 * engine on the UI thread; the other declared functions forward JSON and return the service's
 * boolean.
 */
package com.netease.messiah.gamesdk.oppo;

import com.netease.messiah.gamesdk.base.GameSDKBase;
import com.oppo.oiface.CallBack;
import com.oppo.oiface.OifaceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKBase{
    private OifaceManager m_gamesdk_manager = null;

    public GameSDK(String className) {
        super(className);
        m_gamesdk_manager = OifaceManager.getInstance();
    }

    @Override
    public boolean initialize(String args) {
        if (!m_gamesdk_is_init && m_gamesdk_manager != null) {
            String version = getOifaceversion();
            if (version != null && !version.startsWith("null:")) {
                try {
                    JSONObject cfg = _parseJSON(args);
                    if (cfg.getBoolean("useCallback")) {
                        m_gamesdk_manager.systemStatus(new CallBack() {
                            @Override
                            public void systemCallBack(String s) {
                                final String result = s;
                                // Status strings are reposted to the activity's UI thread and
                                // tagged "systemStatus"; the final local copy lets the anonymous
                                // Runnable capture the value.
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onGameSDKCallback(makeResult("systemStatus", result));
                                    }});
                            }
                        });
                    }
                    // Set even when "useCallback" is false; only a missing or malformed key fails
                    // initialization.
                    m_gamesdk_is_init = true;
                } catch(JSONException e) {
                    m_gamesdk_is_init = false;
                }
            }
        }
        return m_gamesdk_is_init;
    }

    @DeclareFunc
    private String getOifaceversion() {
        return m_gamesdk_manager.getOifaceversion();
    }

    @DeclareFunc(parameters = {"json"})
    private boolean updateGameInfo(String json) {
        return m_gamesdk_manager.updateGameInfo(json);
    }

    @DeclareFunc(parameters = {"json"})
    private boolean applyHardwareResource(String json) {
        return m_gamesdk_manager.applyHardwareResource(json);
    }

}
