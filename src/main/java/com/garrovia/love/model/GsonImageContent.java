/*
 * Response whose payload is one string in content, shaped like GsonBaseData.
 */
package com.garrovia.love.model;

public class GsonImageContent extends BaseData {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
