/*
 * Connects the engine to Samsung's game service helper. Binding starts in the constructor and
 * completes through a listener that sets m_gamesdk_is_bound, so initialize returns false until
 * that callback has fired and may be called again later. Once bound, init and the optional
 * listener registration decide the shared flag, and onDestroy unbinds.
 */
package com.netease.messiah.gamesdk.samsung;

import com.netease.messiah.gamesdk.base.GameSDKBase;
import com.samsung.android.game.gamelib.GameServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKBase{
    private GameServiceHelper m_gamesdk_manager = null;
    private boolean m_gamesdk_is_bound = false;

    public GameSDK(String className) {
        super(className);
        m_gamesdk_manager = new GameServiceHelper();
        m_gamesdk_manager.registerBindListener(new GameServiceHelper.BindListener() {
            @Override
            public void bindCallBack() {
                // This function will be called when binder is bound
                m_gamesdk_is_bound = true;
            }
        });
        try {
            // A SecurityException is swallowed, leaving m_gamesdk_is_bound false unless the
            // listener fires, which keeps initialize returning false.
            m_gamesdk_manager.bind(m_activity);
        } catch (SecurityException e) {}
    }

    @Override
    public boolean initialize(String args) {
        if (!m_gamesdk_is_init && m_gamesdk_manager != null && m_gamesdk_is_bound) {
            m_gamesdk_is_init = m_gamesdk_manager.init();
            if (m_gamesdk_is_init) {
                try {
                    JSONObject cfg = _parseJSON(args);
                    if (cfg.getBoolean("useCallback")) {
                        // When callbacks are requested, a failed listener registration turns an
                        // otherwise successful init into failure; system reasons reach the engine
                        // as "systemCallBack" integers.
                        m_gamesdk_is_init = m_gamesdk_manager.registerListener(new GameServiceHelper.Listener() {
                            @Override
                            public void systemCallBack(int reason) {
                                onGameSDKCallback(makeResult("systemCallBack", reason));
                            }
                        });
                    }
                } catch(JSONException e) {
                    m_gamesdk_is_init = false;
                }
            }
        }
        return m_gamesdk_is_init;
    }

    @Override
    public void onDestroy() {
        // Skipped when binding never completed, so unbind is only called on a bound helper.
        if (m_gamesdk_is_bound) {
            m_gamesdk_manager.unbind();
        }
    }

    @DeclareFunc
    private float getVersion() {
        return m_gamesdk_manager.getVersion();
    }

    @DeclareFunc(parameters = {"json"})
    private int transferGameInfo(String json) {
        return m_gamesdk_manager.transferGameInfo(json);
    }

    @DeclareFunc(parameters = {"json"})
    private int transferThreadId(String json) {
        return m_gamesdk_manager.transferThreadId(json);
    }
}
