/*
 * Makes a topic Parcelable so it can travel in an Intent or Bundle. The Parcel constructor reads
 * the five Topic fields in exactly the order writeToParcel writes them, and CREATOR is how the
 * platform rebuilds the object. getId and setId pass straight through to the activity id.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic as cached in lists and carried between screens (extra "topic"): the same entity as
 * Topic, whose activity id it calls its id.
 */
public class Topic_1 extends Topic implements Parcelable {

    public Topic_1() {
    }

    public String getId() {
        return getActivityId();
    }

    public void setId(String id) {
        setActivityId(id);
    }

    /**
     * If fields are reordered on one side only, every later value is read into the wrong field.
     */
    protected Topic_1(Parcel in) {
        setActivityId(in.readString());
        setTitle(in.readString());
        // readValue pairs with writeValue so a null join count survives the trip; writeInt would
        // have to unbox the Integer and would throw on null.
        setNumberOfJoin((Integer) in.readValue(Integer.class.getClassLoader()));
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getActivityId());
        dest.writeString(getTitle());
        dest.writeValue(getNumberOfJoin());
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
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
