/*
 * Rebuilds UpdateInfo objects from a Parcel for UpdateInfo.CREATOR. createFromParcel and newArray
 * delegate to typed helpers. Fields are read in exactly the order writeToParcel wrote them, so any
 * new field needs the same position on both sides.
 */
package com.pririza.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class UpdateInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }

    /**
     * Reads the fields in the order written by UpdateInfo#writeToParcel.
     */
    public UpdateInfo readFromParcel(Parcel source) {
        // Fields that are not in the parcel keep their defaults, and appName's initial empty
        // string is overwritten by the read below.
        UpdateInfo info = new UpdateInfo();
        info.apkId = source.readString();
        info.appName = source.readString();
        info.size = source.readLong();
        info.apkMd5 = source.readString();
        info.signatureMd5 = source.readString();
        info.downUrl = source.readString();
        info.logoUrl = source.readString();
        info.versionName = source.readString();
        info.versionCode = source.readInt();
        info.id = source.readLong();

        info.diffCdnUrl = source.readString();
        info.diffMd5 = source.readString();
        info.saveSize = source.readLong();
        info.updateType = source.readInt();
        
        return info;
    }

    public UpdateInfo[] newTypedArray(int size) {
        return new UpdateInfo[size];
    }
}
