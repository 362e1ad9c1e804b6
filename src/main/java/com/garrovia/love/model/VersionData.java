/*
 * Describes a release: a version name, an integer versionCode, description text and a URL. version
 * and versionCode have no setters, so they stay null and 0 unless filled by reflection. desc and
 * url can also be changed after creation.
 */
package com.garrovia.love.model;

public class VersionData extends BaseData {
    private String version;
    private int versionCode;
    private String desc;
    private String url;

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
