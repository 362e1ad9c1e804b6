/*
 * Gson model for one category entry, holding a name, a count, two timestamps kept as strings, an
 * owner account and a nested list of DynamicListItem records.
 */
package com.garrovia.love.model;

import java.util.List;

public class CategoryListItem  extends BaseData{
    private String name;
    /**
     * Stays 0 when the reply has no matching key.
     */
    private int greatNum;
    private String collectTime;
    private String updateTime;
    /**
     * Null when the reply leaves the key out; otherwise Gson fills it with DynamicListItem
     * objects, matching fields by name.
     */
    private List<DynamicListItem> dynamics;
    /**
     * Plain string, copied as sent.
     */
    private String userAccount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGreatNum() {
        return greatNum;
    }

    public void setGreatNum(int greatNum) {
        this.greatNum = greatNum;
    }

    public String getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<DynamicListItem> getDynamics() {
        return dynamics;
    }

    public void setDynamics(List<DynamicListItem> dynamics) {
        this.dynamics = dynamics;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
