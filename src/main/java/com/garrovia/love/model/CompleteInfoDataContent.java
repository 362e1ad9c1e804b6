/*
 * Gson reply wrapper whose content field holds a list of CompleteInfoData items.
 */
package com.garrovia.love.model;

import java.util.List;

public class CompleteInfoDataContent extends BaseData{
    private List<CompleteInfoData> content;

    public List<CompleteInfoData> getContent() {
        return content;
    }

    public void setContent(List<CompleteInfoData> content) {
        this.content = content;
    }
}
