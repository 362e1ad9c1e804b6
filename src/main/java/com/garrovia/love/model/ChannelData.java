/*
 * Channel with name, description and cover strings and its list of ChannelItemData. cover and
 * items have no setters, so they are filled only by parsing.
 */
package com.garrovia.love.model;

import java.util.List;

public class ChannelData extends BaseData {
    private String name;
    private String desc;
    private String cover;
    private List<ChannelItemData> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public List<ChannelItemData> getItems() {
        return items;
    }
}
