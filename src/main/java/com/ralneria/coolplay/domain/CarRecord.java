/*
 * Holds the data of one car drive as a plain bean of private fields, each with a getter and
 * setter, and no logic of its own. Every field is a reference type, so each one is null until it
 * is set. Nothing here checks how price, time, created and endTime relate to each other.
 */
package com.ralneria.coolplay.domain;

import java.util.Date;

/**
 * One drive of a car: who drove it, when, for how long and at what price.
 */
public class CarRecord {

    private String id;
    private String carId;
    private String userName;
    private String avatar;
    /**
     * Price is boxed, as are time, status and trid, so an unset value is null; unboxing a null
     * into an int throws NullPointerException.
     */
    private Integer price;
    /** Minutes bought. */
    private Integer time;
    private Integer status;
    /**
     * The getter and setter pass this Date object itself, not a copy, so changing it outside also
     * changes the record; endTime and location are held the same way.
     */
    private Date created;
    private Date endTime;
    /** The track of this drive. */
    private Integer trid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getTrid() {
        return trid;
    }

    public void setTrid(Integer trid) {
        this.trid = trid;
    }

    /** Where the drive was located; null when the car sent no position. */
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
