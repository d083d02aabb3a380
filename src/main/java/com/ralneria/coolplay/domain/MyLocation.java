/*
 * Holds a place as a plain bean with a getter and setter for each field and no logic of its own.
 * The coordinates are primitive doubles that default to 0, and the text fields stay null until
 * set. adCode is stored as text, so a null or non-numeric value makes Integer.parseInt throw
 * NumberFormatException.
 */
package com.ralneria.coolplay.domain;

/**
 * A located or picked place. Also posted on EventBus when the user picks a place.
 * adCode is the area code as text (parsed with Integer.parseInt by its readers).
 */
public class MyLocation {
    /**
     * An unset place reads as 0, 0, not as missing.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String poiName;
    private String adCode;
    private String province;
    private String city;
    private String district;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
