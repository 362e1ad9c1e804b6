/*
 * Models a red package with a status code, a photo and its list of dispatches. status and
 * redPackageDispatches have no setters, so within this code they stay 0 and null unless filled by
 * reflection.
 */
package com.garrovia.love.model;

import java.util.List;

public class RedPackageData extends BaseData {
    private int status;
    private String photo;
    private List<RedPackageDisPatch> redPackageDispatches;

    public int getStatus() {
        return status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<RedPackageDisPatch> getRedPackageDispatches() {
        return redPackageDispatches;
    }
}
