/*
 * Extends UserData with one record that ties a sending user to a receiving user. Each side carries
 * an account, nickname, photo, age and sex. Shared fields add a creation time, an agreement flag,
 * a remark, a voice value, an amount and a red package id. Gson fills every field by matching its
 * name to a reply key, so renaming a field breaks that mapping. A missing key leaves String fields
 * null and int fields 0.
 */
package com.garrovia.love.model;

public class NewFriendsUserData extends UserData {
    /**
     * The from-prefixed fields describe the sender, and the to-prefixed fields below mirror them
     * for the receiver.
     */
    private String fromUserAccount;
    private String fromUserNickName;
    private String fromUserPhoto;
    /**
     * Age and sex are ints on both sides, so an absent key reads back as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int fromUserAge;
    private int fromUserSex;
    private String toUserAccount;
    private int toUserAge;
    private String toUserNickName;
    private String toUserPhoto;
    private int toUserSex;
    /**
     * Kept as the raw string from the reply; no date parsing happens here.
     */
    private String createTime;
    /**
     * Int flag copied as sent; 0 is also what a missing key gives.
     */
    private int agreement;
    private String remark;
    /**
     * Stored as an opaque string, with no format checked here.
     */
    private String voice;
    /**
     * Held as text rather than a number, so any arithmetic needs the caller to parse it first.
     */
    private String amount;
    /**
     * Int id; a record without one reads back 0.
     */
    private int redPackageId;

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

    public int getFromUserAge() {
        return fromUserAge;
    }

    public void setFromUserAge(int fromUserAge) {
        this.fromUserAge = fromUserAge;
    }

    public int getFromUserSex() {
        return fromUserSex;
    }

    public void setFromUserSex(int fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public String getToUserAccount() {
        return toUserAccount;
    }

    public void setToUserAccount(String toUserAccount) {
        this.toUserAccount = toUserAccount;
    }

    public int getToUserAge() {
        return toUserAge;
    }

    public void setToUserAge(int toUserAge) {
        this.toUserAge = toUserAge;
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

    public int getToUserSex() {
        return toUserSex;
    }

    public void setToUserSex(int toUserSex) {
        this.toUserSex = toUserSex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getAgreement() {
        return agreement;
    }

    public void setAgreement(int agreement) {
        this.agreement = agreement;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRedPackageId() {
        return redPackageId;
    }

    public void setRedPackageId(int redPackageId) {
        this.redPackageId = redPackageId;
    }
}
