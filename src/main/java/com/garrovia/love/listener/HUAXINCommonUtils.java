/*
 * Builds contact list entries whose header letter groups nicks from A to Z, with "#" as the
 * catch-all group.
 */
package com.garrovia.love.listener;

import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.garrovia.love.domain.User;

/**
 * Helpers for the chat (HuanXin) contact list.
 */
public class HUAXINCommonUtils {

    /**
     * Makes a contact for a nick with its index letter: the upper-case pinyin initial of the
     * first character, or "#" for an empty nick, a leading digit or anything outside A to Z.
     */
    public static User setUserHead(String nickName) {
        User user = new User();
        user.setNick(nickName);
        String header = "#";
        if (!TextUtils.isEmpty(nickName) && !Character.isDigit(nickName.charAt(0))) {
            // A nick such as "9lives" never reaches this line, because the digit check above
            // leaves it at "#". Only the first character is converted, whatever the length of the
            // nick.
            header = HanziToPinyin.getInstance().get(nickName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
            char c = header.charAt(0);
            if (c < 'A' || c > 'Z') {
                header = "#";
            }
        }
        user.setHeader(header);
        return user;
    }
}
