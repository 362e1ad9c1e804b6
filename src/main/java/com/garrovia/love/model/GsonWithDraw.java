/*
 * One withdrawal record with time, money and state, each a string kept exactly as the response
 * sends it. state is compared as text, and money must be parsed before any sum.
 */
package com.garrovia.love.model;

public class GsonWithDraw extends BaseData {
    private String time;
    private String money;
    private String state;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
