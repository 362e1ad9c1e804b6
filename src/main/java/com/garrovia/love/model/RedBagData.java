/*
 * Describes one transfer between two users: account, nick name and photo of the sender and the
 * receiver, plus amount and creation time. Every value is a String, kept exactly as it was set,
 * and nothing here checks or converts it. A missing value stays null. Callers must parse amount
 * and createTime themselves before comparing, summing or sorting.
 */
package com.garrovia.love.model;

public class RedBagData extends BaseData {
    private String fromUserAccount;
    private String fromUserNickName;
    private String fromUserPhoto;
    private String toUserAccount;
    private String toUserNickName;
    private String toUserPhoto;
    /**
     * Kept as text, so a value such as "5.00" keeps its formatting for display and is never
     * rounded here.
     */
    private String amount;
    /**
     * Raw time text; an unparsable value is stored and returned unchanged.
     */
    private String createTime;

    public String getFromUserAccount() {
        return fromUserAccount;
    }

    public void setFromUserAccount(String fromUserAccount) {
        this.fromUserAccount = fromUserAccount;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public String getFromUserPhoto() {
        return fromUserPhoto;
    }

    public void setFromUserPhoto(String fromUserPhoto) {
        this.fromUserPhoto = fromUserPhoto;
    }

    public String getToUserAccount() {
        return toUserAccount;
    }

    public void setToUserAccount(String toUserAccount) {
        this.toUserAccount = toUserAccount;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public String getToUserPhoto() {
        return toUserPhoto;
    }

    public void setToUserPhoto(String toUserPhoto) {
        this.toUserPhoto = toUserPhoto;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
