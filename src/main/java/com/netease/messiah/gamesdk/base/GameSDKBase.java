/*
 * Keeps one adapter per class name in a static map. createGameSDK builds it by reflection through
 * its String constructor and calls initialize, callFunc dispatches to an annotated method by name,
 * and destroyGameSDK removes it. The activity passed to createGameSDK is parked in s_activity
 * before construction so the base constructor can copy it into m_activity. Loading the Game
 * library in the static initializer makes nativeOnGameSDKCallback available to every adapter.
 */
package com.netease.messiah.gamesdk.base;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Base of the engine's vendor game-SDK adapters. The engine picks an adapter by its class name
 * (createGameSDK), initializes it with a JSON config, reaches each @DeclareFunc method by name with
 * a JSON object of arguments (callFunc) and gets back makeResult(name, return value). Results that
 * an adapter pushes on its own go to the engine through onGameSDKCallback.
 */
public abstract class GameSDKBase {
    private static final String TAG = "Messiah GameSDK";

    static {
        System.loadLibrary("Game");
    }

    /** Marks a method the engine may call by name; parameters names the JSON key of each argument. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface DeclareFunc {
        /**
         * Entries pair with the method's parameters by position. An array shorter than the
         * parameter list throws inside callFunc, which then returns null.
         */
        String[] parameters() default {};
    }

    private static Activity s_activity = null;
    private static final HashMap<String, GameSDKBase> s_instances = new HashMap<String, GameSDKBase>();

    protected Activity m_activity = null;
    protected boolean m_gamesdk_is_init = false;
    private final String m_className;

    public GameSDKBase(String className) {
        m_className = className;
        // Whatever activity was last stored is copied here. createGameSDK stores it just before
        // constructing, so an adapter built any other way may get a stale one or null.
        m_activity = s_activity;
    }

    public boolean initialize(String args) {
        // The base never sets m_gamesdk_is_init, so an override must set it for createGameSDK to
        // report success.
        return m_gamesdk_is_init;
    }

    public void onDestroy() {
    }

    protected JSONObject _parseJSON(String args) throws JSONException {
        return new JSONObject(args);
    }

    /** {"tag": tag, "value": value}; a value of null gives JSON null. */
    protected String makeResult(String tag, Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put("tag", tag);
            // JSONObject.put drops the key for a Java null, so NULL keeps it in the output:
            // makeResult("login", null) gives {"tag":"login","value":null}.
            result.put("value", value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Log.e(TAG, "makeResult: " + e.getMessage());
        }
        return result.toString();
    }

    protected void onGameSDKCallback(String result) {
        nativeOnGameSDKCallback(m_className, result);
    }

    /**
     * Engine entry: the adapter of this class name (created once, with the activity) initialized
     * with the JSON config. False when the class is not an adapter or initialize fails.
     */
    public static boolean createGameSDK(Activity activity, String className, String args) {
        // An existing adapter is reused and initialize runs again with the new args. Only the
        // first call constructs an adapter.
        GameSDKBase sdk = s_instances.get(className);
        if (sdk == null) {
            try {
                s_activity = activity;
                // A class without a public String constructor, or one that is not a GameSDKBase,
                // lands in the catch and gives false.
                sdk = (GameSDKBase) Class.forName(className).getConstructor(String.class).newInstance(className);
                s_instances.put(className, sdk);
            } catch (Exception e) {
                Log.e(TAG, "createGameSDK " + className + ": " + e);
                return false;
            }
        }
        return sdk.initialize(args);
    }

    /**
     * Engine entry: calls the adapter's @DeclareFunc method funcName with the values of the JSON
     * object args taken under the names of parameters(), and returns makeResult(funcName, its
     * return value). Null when there is no such adapter or function or an argument is missing.
     */
    public static String callFunc(String className, String funcName, String args) {
        GameSDKBase sdk = s_instances.get(className);
        if (sdk == null) {
            Log.e(TAG, "callFunc: no adapter " + className);
            return null;
        }
        // getDeclaredMethods sees only methods declared on the adapter's own class, not inherited
        // ones. Among annotated methods of the same name, whichever comes first in an unspecified
        // order is used.
        for (Method method : sdk.getClass().getDeclaredMethods()) {
            DeclareFunc decl = method.getAnnotation(DeclareFunc.class);
            if (decl == null || !method.getName().equals(funcName))
                continue;
            try {
                // Null or empty args become an empty object, which is enough for a function with
                // no parameters. A missing key throws JSONException in _argument.
                JSONObject json = (args == null || args.length() == 0) ? new JSONObject() : new JSONObject(args);
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = _argument(json, decl.parameters()[i], types[i]);
                }
                method.setAccessible(true);
                // A void method makes invoke return null, so its result carries a JSON null value.
                return sdk.makeResult(funcName, method.invoke(sdk, values));
            } catch (Exception e) {
                Log.e(TAG, "callFunc " + funcName + ": " + e);
                return null;
            }
        }
        Log.e(TAG, "callFunc: no function " + funcName + " in " + className);
        return null;
    }

    /** Engine entry: destroys the adapter of this class name. */
    public static void destroyGameSDK(String className) {
        GameSDKBase sdk = s_instances.remove(className);
        if (sdk != null)
            sdk.onDestroy();
    }

    /** The argument types that the adapters declare: int, JSONObject and String. */
    private static Object _argument(JSONObject json, String name, Class<?> type) throws JSONException {
        // Any type other than int or JSONObject is read with getString, which turns numbers and
        // booleans into text.
        if (type == int.class)
            return json.getInt(name);
        if (type == JSONObject.class)
            return json.getJSONObject(name);
        return json.getString(name);
    }

    private static native void nativeOnGameSDKCallback(String className, String result);
}
