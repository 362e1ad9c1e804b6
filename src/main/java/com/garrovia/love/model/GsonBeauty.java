/*
 * Gson reply wrapper whose content is a single BeautyData.
 */
package com.garrovia.love.model;

public class GsonBeauty extends BaseData{
    private BeautyData content;

    public BeautyData getContent() {
        return content;
    }


    public void setContent(BeautyData content) {
        this.content = content;
    }
}
