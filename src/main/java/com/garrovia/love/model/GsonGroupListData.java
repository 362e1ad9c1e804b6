/*
 * Gson reply wrapper whose content field holds a list of GroupData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonGroupListData extends BaseData {
    private List<GroupData> content;

    public void setContent(List<GroupData> content) {
        this.content = content;
    }

    public List<GroupData> getContent() {
        return content;
    }

}
