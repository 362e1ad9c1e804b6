/*
 * Response whose content field is a list of Comment, unlike GsonBaseData, where content is a
 * single string.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonDynamicMsgItemContent extends BaseData {
    private List<Comment> content;

    public List<Comment> getContent() {
        return content;
    }

    public void setContent(List<Comment> content) {
        this.content = content;
    }
}
