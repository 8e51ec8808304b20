/*
 * Holds a scene's id, name, type and extras, and flattens them into a Parcel in a fixed order that
 * CREATOR reverses. The public constructor starts with an empty Bundle, which the putExtra
 * overloads fill. The private constructor lets CREATOR install the Bundle read from the parcel.
 */
package com.meizu.flyme.scene;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scene that an app reports to the scene service or receives from it: an id, a name, a type
 * and typed extras.
 */
public class Scene implements Parcelable {

    private final int sceneId;
    private final String name;
    private final String type;
    /**
     * The field is final but the Bundle stays mutable: putExtra writes into it after construction,
     * and a second put under the same key replaces the earlier value whatever its type.
     */
    private final Bundle extras;

    public Scene(int id, String name, String type) {
        this(id, name, type, new Bundle());
    }

    private Scene(int id, String name, String type, Bundle extras) {
        this.sceneId = id;
        this.name = name;
        this.type = type;
        this.extras = extras;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public void putExtra(String key, int value) {
        extras.putInt(key, value);
    }

    public void putExtra(String key, long value) {
        extras.putLong(key, value);
    }

    public void putExtra(String key, double value) {
        extras.putDouble(key, value);
    }

    public void putExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sceneId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeBundle(extras);
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            // Scene's class loader is handed to readBundle so that the extras can be unparceled
            // when they are read.
            return new Scene(source.readInt(), source.readString(), source.readString(),
                    source.readBundle(Scene.class.getClassLoader()));
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
