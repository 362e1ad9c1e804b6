/*
 * Gson reply wrapper whose content field holds the list of AdData items.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonAdList extends BaseData {
    private List<AdData> content;
    
    public List<AdData> getContent() {
        return content;
    }

    public void setContent(List<AdData> content) {
        this.content = content;
    }

    public AdData get(int position) {
    	return null;
    }
}
