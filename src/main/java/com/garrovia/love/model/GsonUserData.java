/*
 * Gson reply wrapper whose content is a single UserData.
 */
package com.garrovia.love.model;

public class GsonUserData extends BaseData {
    private UserData content;

    public UserData getContent() {
        return content;
    }

    public void setContent(UserData content) {
        this.content = content;
    }
}
