/*
 * Builds the SDK layer from a JSON config. readConfig loads the config from the assets, and init
 * creates the channel by reflection through create and copies the config's plain values onto it as
 * props. init then creates each listed module and files it under the channel. The channel is kept
 * in the static inst, which getInst hands out to any thread, and init is synchronized so two
 * starts do not interleave. Every part gets doSepcialConfigVal only after all modules exist, the
 * channel first.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the SDK layer: reads the config file in assets (CONFIG_FILE), creates the channel and the
 * modules by the class names that it gives, and hands the channel out as the game's interface.
 * <p>
 * Config keys: "channel" (class name of the channel), "modules" (class names of the modules; each
 * goes into the channel's sdkInstMap under its getChannel(); a class that is not there is skipped),
 * "application" (the channel's SdkApplication, read by the game's Application class); every other
 * plain value becomes a prop of the channel, and each part also gets the whole config through
 * doSepcialConfigVal.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    public static final String CONFIG_FILE = "ntunisdk_config.json";

    /**
     * Volatile, so getInst on another thread sees the channel once init has stored it; a failed
     * init returns before this is written and leaves the earlier value in place.
     */
    private static volatile SdkBase inst;

    public static GamerInterface getInst() {
        return inst;
    }

    /** Starts the SDK layer for the game's activity with the config file of its assets. */
    public static GamerInterface init(Context ctx) {
        return init(ctx, readConfig(ctx));
    }

    public static synchronized GamerInterface init(Context ctx, JSONObject config) {
        // A missing "channel" key gives the class name "", which create cannot load, so init
        // returns null; readConfig's empty fallback therefore never starts a channel.
        SdkBase channel = (SdkBase) create(config.optString("channel"), ctx);
        if (channel == null) {
            UniSdkUtils.e(TAG, "no channel, the SDK layer does not start");
            return null;
        }
        // Stored before the modules are built, so a module's constructor that calls getInst
        // already sees this channel.
        inst = channel;
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.opt(key);
            // Nested objects and arrays are skipped, so "modules" never becomes a prop while
            // "channel" and "application" do, as strings; a JSON null becomes the text null.
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                channel.setPropStr(key, String.valueOf(value));
            }
        }
        JSONArray modules = config.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            Object module = create(modules.optString(i), ctx);
            // Anything create returns that is not an SdkBase is dropped here; a null from create
            // has already been logged.
            if (module instanceof SdkBase) {
                channel.sdkInstMap.put(((SdkBase) module).getChannel(), (SdkBase) module);
            }
        }
        // Runs only after every module is in sdkInstMap, so the channel's handler can already
        // reach them.
        channel.doSepcialConfigVal(config);
        for (SdkBase module : channel.sdkInstMap.values()) {
            module.doSepcialConfigVal(config);
        }
        UniSdkUtils.i(TAG, "started channel " + channel.getChannel() + " with modules " + channel.sdkInstMap.keySet());
        return channel;
    }

    /** Creates className with its (Context) constructor; null, with a log line, when it is not there. */
    static Object create(String className, Context ctx) {
        try {
            // getConstructor finds only a public constructor that takes exactly one Context; a
            // missing one, or an exception thrown inside it, lands in the Throwable branch.
            return Class.forName(className).getConstructor(Context.class).newInstance(ctx);
        } catch (ClassNotFoundException e) {
            UniSdkUtils.w(TAG, "skipped " + className + ": class not there");
        } catch (Throwable e) {
            UniSdkUtils.e(TAG, "skipped " + className + ": " + e);
        }
        return null;
    }

    /** The config file of the assets; an empty config when it cannot be read. */
    public static JSONObject readConfig(Context ctx) {
        // try-with-resources closes the asset stream on every path, and any failure, malformed
        // JSON included, ends in the empty config below.
        try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "cannot read " + CONFIG_FILE + ": " + e);
            return new JSONObject();
        }
    }
}
