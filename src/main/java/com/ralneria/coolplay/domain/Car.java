/*
 * Carries a car's listing, camera, status, location and drive data as fields with getters and
 * setters, and is Parcelable so it can be put in Intents and Bundles. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. The two must stay aligned, or every
 * later field is read as the wrong type. Boxed Integer fields go through writeValue and readValue
 * so that null survives; int and long fields are written raw.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A car, with its camera, as the server sends it and as the binding wizard fills it in.
 */
public class Car implements Parcelable {

    private String id;
    private String userId;
    private String title;
    private String description;
    /** Price per use, in yuan. */
    private Integer price;
    /** Minutes a use lasts. */
    private Integer time;
    /** 0 idle, 1 driving, 2 under repair. */
    private Integer status;
    /** 0 offline. */
    private Integer onLineStatus;
    /** 1 bound. */
    private Integer bindStatus;
    private String cameraId;
    private List<String> pictures;
    private int count;
    private int commentSize;
    private String address;
    /**
     * Written with writeParcelable, so LatLng must stay Parcelable for the car to be parceled.
     */
    private LatLng location;
    /** The picked place's name. */
    private String locate;
    private Number profit;
    private Integer totalTime;
    /** The track terminal. */
    private Integer tid;
    private String recordId;
    /** The track of the current drive. */
    private Integer trid;
    private int type;
    private int isPublic;
    private int chargeType;
    /**
     * Public and starts as an empty list, so a new Car can take files without a setter. setMyFiles
     * replaces the list rather than copying it.
     */
    public List<MyFile> myFiles = new ArrayList<>();
    /** The drive's remaining time, in milliseconds. */
    public long driveTime;

    /**
     * No-argument constructor: every field starts as null or 0, except myFiles, which starts as an
     * empty list.
     */
    public Car() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOnLineStatus() {
        return onLineStatus;
    }

    public void setOnLineStatus(Integer onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public Integer getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(Integer bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCommentSize() {
        return commentSize;
    }

    public void setCommentSize(int commentSize) {
        this.commentSize = commentSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getLocate() {
        return locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public Number getProfit() {
        return profit;
    }

    public void setProfit(Number profit) {
        this.profit = profit;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Integer getTrid() {
        return trid;
    }

    public void setTrid(Integer trid) {
        this.trid = trid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setMyFiles(List<MyFile> myFiles) {
        this.myFiles = myFiles;
    }

    /**
     * Must read field for field in the order writeToParcel writes; inserting a field in only one
     * of the two shifts everything after it.
     */
    protected Car(Parcel in) {
        id = in.readString();
        userId = in.readString();
        title = in.readString();
        description = in.readString();
        // readValue returns the boxed Integer, or null when null was written, because writeValue
        // stores a type tag before the value.
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        time = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        onLineStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        bindStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        cameraId = in.readString();
        // createStringArrayList returns null when a null list was written, matching how
        // writeStringList marks null.
        pictures = in.createStringArrayList();
        count = in.readInt();
        commentSize = in.readInt();
        address = in.readString();
        // readParcelable uses LatLng's class loader to find its CREATOR; a location written as
        // null comes back as null.
        location = in.readParcelable(LatLng.class.getClassLoader());
        locate = in.readString();
        totalTime = (Integer) in.readValue(Integer.class.getClassLoader());
        tid = (Integer) in.readValue(Integer.class.getClassLoader());
        recordId = in.readString();
        trid = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readInt();
        isPublic = in.readInt();
        chargeType = in.readInt();
        // createTypedArrayList rebuilds each MyFile through MyFile.CREATOR; it pairs with
        // writeTypedList, not with writeList.
        myFiles = in.createTypedArrayList(MyFile.CREATOR);
        // driveTime is the last field written, so it must be the last one read.
        driveTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(title);
        dest.writeString(description);
        // writeValue is used for the boxed fields so a null price, time or status is kept as null
        // rather than failing.
        dest.writeValue(price);
        dest.writeValue(time);
        dest.writeValue(status);
        dest.writeValue(onLineStatus);
        dest.writeValue(bindStatus);
        dest.writeString(cameraId);
        dest.writeStringList(pictures);
        dest.writeInt(count);
        dest.writeInt(commentSize);
        dest.writeString(address);
        dest.writeParcelable(location, flags);
        dest.writeString(locate);
        dest.writeValue(totalTime);
        dest.writeValue(tid);
        dest.writeString(recordId);
        dest.writeValue(trid);
        dest.writeInt(type);
        dest.writeInt(isPublic);
        dest.writeInt(chargeType);
        // writeTypedList writes each MyFile without its class name, which is why the reader passes
        // MyFile.CREATOR.
        dest.writeTypedList(myFiles);
        dest.writeLong(driveTime);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild a Car, or an array of them, from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
