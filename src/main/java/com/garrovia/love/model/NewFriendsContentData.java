/*
 * Carries a total count and a list of NewFriendsUserData entries behind plain accessors; the list
 * stays null until setList is called.
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class NewFriendsContentData extends BaseData {
    private int total;
    private ArrayList<NewFriendsUserData> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<NewFriendsUserData> getList() {
        return list;
    }

    public void setList(ArrayList<NewFriendsUserData> list) {
        this.list = list;
    }
}
