/*
 * Gson reply wrapper whose content is a single GroupData.
 */
package com.garrovia.love.model;

public class GsonGroupData extends BaseData {
    private GroupData content;

    public GroupData getContent() {
        return content;
    }

    public void setContent(GroupData content) {
        this.content = content;
    }
}
