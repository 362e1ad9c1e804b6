/*
 * About page details: name, address and email next to BaseData's fields. address and email have
 * getters only, so they come from a parsed response.
 */
package com.garrovia.love.model;

public class GsonAboutUs extends BaseData {
    private String name;
    private String address;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }
}
