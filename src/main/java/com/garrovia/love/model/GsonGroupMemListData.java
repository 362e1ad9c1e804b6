/*
 * Gson reply wrapper whose content field holds a list of UserData members.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonGroupMemListData extends BaseData{
    private List<UserData> content;

    public List<UserData> getContent() {
        return content;
    }

    public void setContent(List<UserData> content) {
        this.content = content;
    }
}
