/*
 * One dispatch entry of a red package. It holds a user's account, nick name and photo, with the
 * amount and the creation time, all as strings. Each value is stored and returned unchanged
 * through plain accessors, and an unset value stays null.
 */
package com.garrovia.love.model;

public class RedPackageDisPatch extends BaseData {
    private String userAccount;
    private String nickName;
    private String photo;
    /**
     * A String, so no numeric check or rounding happens; callers must parse it before any
     * arithmetic.
     */
    private String amount;
    private String createTime;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
