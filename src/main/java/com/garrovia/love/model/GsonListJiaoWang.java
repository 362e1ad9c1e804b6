/*
 * Titled list of UserData with a description and an image, all read from one response. The
 * elements are the same UserData type that UserDao stores as JSON, so any of them can be given to
 * saveChatUser unchanged.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonListJiaoWang extends BaseData {
    private String title;
    private String desc;
    private String image;
    private List<UserData> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public List<UserData> getList() {
        return list;
    }

    public void setList(List<UserData> list) {
        this.list = list;
    }
}
