package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One run of the set-mobile-password (or bind-mobile) flow, handed from screen to screen: whether
 * it resets a password, the caller its result goes to (a broadcast action suffix), and the tag of
 * its first screen, which the flow closes from ("Y" in keepStart keeps that screen open).
 */
public class SetMPProcessModel implements Parcelable {
    private final String reset;
    private final String caller;
    private final int startTag;
    private final String keepStart;

    public SetMPProcessModel(String reset, String caller, int startTag, String keepStart) {
        this.reset = reset;
        this.caller = caller;
        this.startTag = startTag;
        this.keepStart = keepStart;
    }

    public boolean isReset() {
        return "Y".equals(reset);
    }

    public String getCaller() {
        return caller;
    }

    public int getStartTag() {
        return startTag;
    }

    public String getKeepStart() {
        return keepStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(reset);
        out.writeString(caller);
        out.writeInt(startTag);
        out.writeString(keepStart);
    }

    public static final Creator<SetMPProcessModel> CREATOR = new Creator<SetMPProcessModel>() {
        @Override
        public SetMPProcessModel createFromParcel(Parcel in) {
            return new SetMPProcessModel(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public SetMPProcessModel[] newArray(int size) {
            return new SetMPProcessModel[size];
        }
    };
}
