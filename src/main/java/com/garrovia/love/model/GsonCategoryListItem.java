/*
 * A page of CategoryListItem entries. total is its own int, not computed from list.size().
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonCategoryListItem extends BaseData {
    private int total;
    private List<CategoryListItem> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CategoryListItem> getList() {
        return list;
    }

    public void setList(List<CategoryListItem> list) {
        this.list = list;
    }
}
