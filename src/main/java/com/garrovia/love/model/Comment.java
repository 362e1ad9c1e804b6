/*
 * One comment as read from a response. It carries a copy of its author's profile, the account and
 * nick it answers, its text, time, image and background, and the type and id of the entity it is
 * attached to.
 */
package com.garrovia.love.model;

public class Comment extends BaseData {
    // 1 = reply to replyAccount.
    private int type;
    private String userAccount;
    private String userNickName;
    private String userPhoto;
    /**
     * userSex and userAge are ints, so a field missing from the response reads as 0, which cannot
     * be told apart from a real 0.
     */
    private int userSex;
    private int userAge;
    private String userSchool;
    private String userCity;
    /**
     * replyAccount and replyNickName have separate setters, so a reply must set both for them to
     * match.
     */
    private String replyAccount;
    private String replyNickName;
    private String content;
    private String createTime;
    /**
     * entityType and entityId are strings with no setters, so they are filled only when a response
     * is parsed.
     */
    private String entityType;
    private String entityId;
    private String image;
    private String background;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public String getUserSchool() {
        return userSchool;
    }

    public void setUserSchool(String userSchool) {
        this.userSchool = userSchool;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getReplyAccount() {
        return replyAccount;
    }

    public void setReplyAccount(String replyAccount) {
        this.replyAccount = replyAccount;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
