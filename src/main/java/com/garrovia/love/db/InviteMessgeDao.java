/*
 * Removes stored friend invitations through the shared DbOpenHelper, which is fetched once in the
 * constructor and reused for every delete.
 */
package com.garrovia.love.db;

import android.content.Context;

/**
 * The local store of friend invitations received through chat.
 */
public class InviteMessgeDao {

    private final DbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /** Deletes every invitation from this user. */
    public void deleteMessage(String from) {
        dbHelper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE, "username = ?", new String[]{from});
    }
}
