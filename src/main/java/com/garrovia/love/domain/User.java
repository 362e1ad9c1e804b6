/*
 * Plain holder of a contact, filled by HUAXINCommonUtils.setUserHead with nick and header.
 * UserDao.saveContact writes its four fields into the contacts columns of the same names.
 */
package com.garrovia.love.domain;

/**
 * A chat contact as kept in the local contact list: username is the account, header the sort
 * letter of the nick.
 */
public class User {
    private String username;
    private String nick;
    private String avatar;
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
