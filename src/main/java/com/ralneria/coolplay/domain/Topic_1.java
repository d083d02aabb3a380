// PLACEHOLDER: owned by posts
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic_1 implements Parcelable {

    private String id;

    public Topic_1() {
    }

    protected Topic_1(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic_1> CREATOR = new Creator<Topic_1>() {
        @Override
        public Topic_1 createFromParcel(Parcel in) {
            return new Topic_1(in);
        }

        @Override
        public Topic_1[] newArray(int size) {
            return new Topic_1[size];
        }
    };
}
