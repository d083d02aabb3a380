/*
 * Plain holder with a getter and setter for each of a picked place's four area fields. adcode is
 * an int, so when it is never set it reads as 0.
 */
package com.ralneria.coolplay.domain;

/**
 * The administrative area of a picked place: area code, province, city and district.
 */
public class AddressInfo {
    private int adcode;
    private String province;
    private String city;
    private String district;

    public int getAdcode() {
        return adcode;
    }

    public void setAdcode(int adcode) {
        this.adcode = adcode;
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
