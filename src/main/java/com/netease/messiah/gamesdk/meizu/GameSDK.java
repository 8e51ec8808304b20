/*
 * Bridges the engine to the Meizu Flyme scene client. initialize ignores its arguments and only
 * checks that the singleton client exists. notifyScene builds a Scene from a JSON object of extras
 * and sends it, and the two lookups read public fields by name through reflection, returning null
 * when a field is absent or unreadable.
 */
package com.netease.messiah.gamesdk.meizu;

import android.util.Log;

import com.meizu.flyme.scene.ResourceInfo;
import com.meizu.flyme.scene.Scene;
import com.meizu.flyme.scene.SceneClient;
import com.meizu.flyme.scene.SceneInfo;
import com.netease.messiah.gamesdk.base.GameSDKBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKBase{
    private SceneClient m_gamesdk_manager = null;

    public GameSDK(String className) {
        super(className);
        m_gamesdk_manager = SceneClient.getInstance();
    }

    @Override
    public boolean initialize(String args) {
        if (!m_gamesdk_is_init && m_gamesdk_manager != null) {
            m_gamesdk_is_init = true;
        }
        return m_gamesdk_is_init;
    }

    @DeclareFunc(parameters = {"id", "name", "type", "extra"})
    private void notifyScene(int id, String name, String type, JSONObject extra) {
        try {
            Scene scene = new Scene(id, name, type);
            Iterator<String> iter = extra.keys();
            while (iter.hasNext()){
                String key = iter.next();
                Object obj_value = extra.get(key);
                // Values are matched by exact runtime class to pick the typed putExtra overload,
                // so an Integer 60 under "fps" stores an int and a Boolean true stores a boolean.
                // Nested objects, arrays and other types fall to the last branch, are only logged
                // by class name and are left out of the scene.
                if (obj_value.getClass() == Integer.class) {
                    scene.putExtra(key, ((Integer)obj_value).intValue());
                } else if (obj_value.getClass() == Long.class) {
                    scene.putExtra(key, ((Long)obj_value).longValue());
                } else if (obj_value.getClass() == Double.class) {
                    scene.putExtra(key, ((Double)obj_value).doubleValue());
                } else if (obj_value.getClass() == Boolean.class) {
                    scene.putExtra(key, ((Boolean)obj_value).booleanValue());
                } else if (obj_value.getClass() == String.class) {
                    scene.putExtra(key, (String)obj_value);
                } else {
                    Log.d("Messiah GameSDK", obj_value.getClass().getName());
                }
            }
            // Reached only if every key was read; a JSONException from any key skips notifying the
            // client entirely.
            m_gamesdk_manager.notifyScene(scene);
        } catch (JSONException e) {
        }
    }

    @DeclareFunc(parameters = {"name"})
    private Object getSceneInfo(String name) {
        Class<?> clsSceneInfo = SceneInfo.class;
        Object obj_ret = null;
        try {
            // The name must match a public field of SceneInfo exactly; only static fields are
            // read, so an instance field or unknown name yields null.
            Field fld = clsSceneInfo.getField(name);
            if (Modifier.isStatic(fld.getModifiers())) {
                obj_ret = fld.get(null);
            }
        } catch (NoSuchFieldException e1) {
        } catch (IllegalAccessException e2) {
        }
        return obj_ret;
    }

    @DeclareFunc(parameters = {"name"})
    private Object getResourceInfo(String name) {
        try {
            // The resource snapshot is fetched anew on each call, and a null snapshot returns
            // null.
            ResourceInfo resInfo = m_gamesdk_manager.getResourceInfo();
            if (resInfo != null) {
                Field fld = resInfo.getClass().getField(name);
                if (Modifier.isPublic(fld.getModifiers())) {
                    return fld.get(resInfo);
                }
            }
        } catch (NoSuchFieldException e1) {
        } catch (IllegalAccessException e2) {
        }
        return null;
    }

}
