/*
 * One row of a dynamics feed, either a category entry or a user's dynamic, as set by type. A
 * dynamic carries its author's profile, text, images, background, time, counts and the Great and
 * Comment lists. greatTime tells whether the current user has liked it.
 */
package com.garrovia.love.model;

import java.util.List;

public class DynamicListItem extends BaseData {
    // 0 = category entry, otherwise a dynamic.
    private int type;
    /**
     * categoryId and dynamicId are separate from BaseData's id and have no setters, so only
     * parsing fills them.
     */
    private String categoryId;
    private String dynamicId;
    private String name;
    /**
     * userAccount and account are two independent fields; setting one leaves the other unchanged.
     */
    private String userAccount;
    private String account;
    private String nickName;
    private String photo;
    /**
     * sex and age are ints, so fields missing from the response read as 0.
     */
    private int sex;
    private int age;
    private String school;
    private String content;
    // Comma-separated image urls.
    private String images;
    private String background;
    private String createTime;
    /**
     * The three counts are plain ints kept apart from greats and comments. Setting a new list does
     * not change greatNum or commentNum, so the two must be updated together.
     */
    private int greatNum;
    private int commentNum;
    private int shareNum;
    // Non-null when the current user has liked the item.
    private String greatTime;
    private List<Great> greats;
    private List<Comment> comments;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getGreatNum() {
        return greatNum;
    }

    public void setGreatNum(int greatNum) {
        this.greatNum = greatNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    /**
     * A non-null time marks the item as liked by the current user and null marks it unliked.
     * greatNum is not changed here and must be adjusted separately.
     */
    public void setGreatTime(String greatTime) {
        this.greatTime = greatTime;
    }

    public List<Great> getGreats() {
        return greats;
    }

    public void setGreats(List<Great> greats) {
        this.greats = greats;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
