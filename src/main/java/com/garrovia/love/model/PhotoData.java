/*
 * A model holding a single image URL behind a getter and setter.
 */
package com.garrovia.love.model;

public class PhotoData extends BaseData {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
