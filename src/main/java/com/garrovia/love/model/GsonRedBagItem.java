/*
 * A page of RedBagData with a total and an amount. amount is a string kept as sent, and total is a
 * separate int, not computed from list.size().
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class GsonRedBagItem extends BaseData {
    private String amount;
    private int total;
    private ArrayList<RedBagData> list;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<RedBagData> getList() {
        return list;
    }

    public void setList(ArrayList<RedBagData> list) {
        this.list = list;
    }
}
