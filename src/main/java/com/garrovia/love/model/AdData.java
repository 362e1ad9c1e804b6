/*
 * Ad item made of BaseData's id and one image string read from the response.
 */
package com.garrovia.love.model;

public class AdData extends BaseData {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
