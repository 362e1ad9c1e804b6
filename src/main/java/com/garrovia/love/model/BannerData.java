/*
 * Banner item that holds type, desc and image as plain strings next to BaseData's id. Gson fills
 * each from the JSON field of the same name.
 */
package com.garrovia.love.model;

public class BannerData extends BaseData {
    private String type;
    private String desc;
    private String image;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
