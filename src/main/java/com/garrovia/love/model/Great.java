/*
 * One like on a post: the liking user's account, nick and photo. These sit in the greats lists of
 * ChannelItemData and DynamicListItem, whose greatNum counts are kept apart from the lists.
 */
package com.garrovia.love.model;

public class Great extends BaseData {
    private String userAccount;
    private String nickName;
    private String photo;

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
}
