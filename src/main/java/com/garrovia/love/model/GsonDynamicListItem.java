/*
 * Response wrapping a list of DynamicListItem; list is null when the response has no list field.
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class GsonDynamicListItem extends BaseData {
    private ArrayList<DynamicListItem> list;

    public ArrayList<DynamicListItem> getList() {
        return list;
    }

    public void setList(ArrayList<DynamicListItem> list) {
        this.list = list;
    }
}
