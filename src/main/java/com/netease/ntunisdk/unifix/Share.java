/*
 * Process-wide store that holds the current update's config as string props, plus the callback
 * codes the update reports.
 */
package com.netease.ntunisdk.unifix;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Share {

    /** The props of the update being applied: the keys of its config, and the config itself as "config_info_str". */
    public static final class ShareFunc {
        /**
         * A concurrent map, because it is filled on the caller's thread and read on the update
         * thread.
         */
        private static final Map<String, String> PROPS = new ConcurrentHashMap<>();

        static void setProps(JSONObject config) {
            // Props of an earlier update are dropped first, so keys absent from the new config
            // read as missing.
            PROPS.clear();
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores every value as text, e.g. the number 1 as "1", which getPropInt
                // parses back.
                PROPS.put(key, config.optString(key));
            }
            // Stored last, so it overrides a config key of the same name.
            PROPS.put("config_info_str", config.toString());
        }

        /** Returns def when the prop is absent or not a whole number. */
        public static int getPropInt(String key, int def) {
            String value = PROPS.get(key);
            if (value == null) {
                return def;
            }
            try {
                // Surrounding spaces are allowed: " 1 " gives 1, while "1.0" or "" give def.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public static String getPropStr(String key) {
            return getPropStr(key, null);
        }

        public static String getPropStr(String key, String def) {
            String value = PROPS.get(key);
            return value == null ? def : value;
        }
    }

    public static final class ShareCallbackCode {
        public static final int UPDATE_FINISHED = 1;
    }
}
