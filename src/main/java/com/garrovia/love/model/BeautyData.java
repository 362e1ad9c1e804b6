/*
 * Contest entry: the entrant's nick, main photo, school and vote count, plus a list of PhotoData.
 * gameId and photos have getters only, so only parsing fills them.
 */
package com.garrovia.love.model;

import java.util.List;

public class BeautyData extends BaseData {
    private String gameId;
    private String nickName;
    private String photo;
    private String school;
    /**
     * An int, so a missing field reads as 0 and a non-numeric value makes Gson throw while
     * parsing.
     */
    private int voteNum;
    private List<PhotoData> photos;

    public String getGameId() {
        return gameId;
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

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public List<PhotoData> getPhotos() {
        return photos;
    }
}
