/*
 * One post in a channel: its author, text, images, time, like and comment counts with their Great
 * and Comment lists, an optional RedPackageData, a voice clip and the group it belongs to. The
 * counts are separate ints, not derived from the lists. Changing a list through its setter leaves
 * greatNum and commentNum as they were unless they are set too.
 */
package com.garrovia.love.model;

import java.util.List;

public class ChannelItemData extends BaseData {
    private String channelId;
    private String userAccount;
    private String nickName;
    private String photo;
    private String content;
    // Comma-separated image urls.
    private String images;
    /**
     * Kept as the string the response sends; nothing here parses it as a date.
     */
    private String createTime;
    /**
     * greatNum and commentNum are not computed from greats or comments, so whoever changes one
     * must keep the other in step.
     */
    private int greatNum;
    private int commentNum;
    private List<Great> greats;
    private List<Comment> comments;
    /**
     * Null when the response has no redPackage field; there is no setter.
     */
    private RedPackageData redPackage;
    /**
     * voice and voiceDuration are separate fields. When a post has no clip and the fields are
     * absent, voice stays null and the duration 0.
     */
    private String voice;
    private int voiceDuration;
    /**
     * groupId and groupNum have getters only and come from parsing; groupName can also be set
     * locally.
     */
    private String groupId;
    private String groupName;
    private int groupNum;

    public String getChannelId() {
        return channelId;
    }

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

    public RedPackageData getRedPackage() {
        return redPackage;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupNum() {
        return groupNum;
    }
}
