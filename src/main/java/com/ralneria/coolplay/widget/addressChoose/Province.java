/*
 * Holds one province of the address data with its cities; each city keeps its district names as
 * plain strings.
 */
package com.ralneria.coolplay.widget.addressChoose;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of assets/province.json: {"name", "city": [{"name", "area": ["district", ...]}]}.
 */
public class Province extends Address {

    private List<CityBean> city;

    public List<CityBean> getCityList() {
        // A province without cities returns a new empty list, so callers can iterate without a
        // null check. Adding to that list does not change the province.
        return city == null ? new ArrayList<CityBean>() : city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    public static class CityBean extends Address {

        private List<String> area;

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
