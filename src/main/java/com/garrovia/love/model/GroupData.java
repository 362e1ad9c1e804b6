/*
 * A group post with a name, text, images, a voice clip with its duration, a num value and a user
 * account, read from a response. Only num lacks a setter, so it is filled only by parsing.
 */
package com.garrovia.love.model;

public class GroupData extends BaseData {
    private String name;
    private String content;
    private String images;
    private String voice;
    private int voiceDuration;
    /**
     * A String here, unlike the int groupNum in ChannelItemData, so comparing the two needs a
     * parse.
     */
    private String num;
    private String userAccount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getNum() {
        return num;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
