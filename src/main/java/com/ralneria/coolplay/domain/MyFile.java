/*
 * Describes a picked or shown media file that Android can pass in a Parcel. Only url and status
 * have setters, which FileUpLoad uses after an upload. Type is fixed at construction. videoCover
 * is neither set by the constructor nor given a setter, so it has a value only when read from a
 * Parcel.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video picked or shown by the app: status 0 a local picture, 2 a remote file,
 * 3 excluded, 4 being transcoded.
 */
public class MyFile implements Parcelable {

    private String url;
    /** 0 a picture, 1 a video. */
    private int type;
    /**
     * Boxed even though the constructor takes an int, so it can be null; it is parcelled with
     * writeValue to keep that null, and FileUpLoad skips a file whose status is null.
     */
    private Integer status;
    private String videoCover;

    public MyFile(String url, int type, int status) {
        this.url = url;
        this.type = type;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public Integer getStatus() {
        return status;
    }

    public String getVideoCover() {
        return videoCover;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: url, type, status,
     * videoCover.
     */
    protected MyFile(Parcel in) {
        url = in.readString();
        type = in.readInt();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        videoCover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeValue(status);
        dest.writeString(videoCover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyFile> CREATOR = new Creator<MyFile>() {
        @Override
        public MyFile createFromParcel(Parcel in) {
            return new MyFile(in);
        }

        @Override
        public MyFile[] newArray(int size) {
            return new MyFile[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * FileUpLoad sets 2 here once the file sits in storage.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
