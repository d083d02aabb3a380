/*
 * Holds a topic's id, title, join count and coordinates, with one getter and setter for each
 * field. The join count is a boxed Integer and may be null, while latitude and longitude are
 * primitives, so a topic whose place was never set reads as 0.0, 0.0.
 */
package com.ralneria.coolplay.domain;

/**
 * A topic (an activity people can join), with its place and how many have joined.
 */
public class Topic {

    private String activityId;
    private String title;
    private Integer numberOfJoin;
    private double latitude;
    private double longitude;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getNumberOfJoin() {
        return numberOfJoin;
    }

    public void setNumberOfJoin(Integer numberOfJoin) {
        this.numberOfJoin = numberOfJoin;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
