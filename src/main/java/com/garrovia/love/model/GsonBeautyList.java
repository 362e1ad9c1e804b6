/*
 * Gson reply wrapper whose content field holds the list of BeautyData items.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonBeautyList extends BaseData {
    private List<BeautyData> content;
    
    public List<BeautyData> getContent() {
        return content;
    }

    public void setContent(List<BeautyData> content) {
        this.content = content;
    }

    public BeautyData get(int position) {
    	return null;
    }
}
