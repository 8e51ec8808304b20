/*
 * Carries the scene service's resource description across a binder. writeToParcel writes sceneNum
 * and then the raw and bin resource strings, and CREATOR reads them back in that same order into
 * the public constructor.
 */
package com.meizu.flyme.scene;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the scene service holds: the number of scenes it knows, its raw data resource and its bin
 * resource. Apps read the public fields.
 */
public class ResourceInfo implements Parcelable {

    public int sceneNum;
    public String rawResource;
    public String binResource;

    public ResourceInfo(int sceneNum, String rawResource, String binResource) {
        this.sceneNum = sceneNum;
        this.rawResource = rawResource;
        this.binResource = binResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in createFromParcel must match this write order exactly, so a new field
        // has to go at the same position in both methods.
        dest.writeInt(sceneNum);
        dest.writeString(rawResource);
        dest.writeString(binResource);
    }

    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
