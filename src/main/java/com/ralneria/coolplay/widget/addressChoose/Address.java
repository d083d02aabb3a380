package com.ralneria.coolplay.widget.addressChoose;

/**
 * One named place in the address wheels: a district here, and the base of provinces and cities.
 */
public class Address {

    private String name;

    public Address() {
    }

    public Address(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
