/*
 * Writes and reads the contacts and chat_users tables through the shared DbOpenHelper. A contact
 * is stored column by column from a User. A chat user goes through Gson as one JSON text in the
 * data column, so reading it back needs only that column.
 */
package com.garrovia.love.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrovia.love.domain.User;
import com.garrovia.love.model.UserData;
import com.google.gson.Gson;

/**
 * The local store of chat contacts (friends) and chat users (people in the conversation list).
 * A chat user is kept whole, as JSON, keyed by account.
 */
public class UserDao {

    private final DbOpenHelper dbHelper;
    /**
     * One Gson is reused for every save and read, so writing and parsing use the same settings.
     */
    private final Gson gson = new Gson();

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    public void saveContact(User user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNick());
        values.put("avatar", user.getAvatar());
        values.put("header", user.getHeader());
        // replace inserts the row, or deletes and re-inserts it when a row with the same username
        // key exists. Saving one contact twice therefore leaves a single row.
        dbHelper.getWritableDatabase().replace(DbOpenHelper.CONTACT_TABLE, null, values);
    }

    public void deleteContact(String username) {
        dbHelper.getWritableDatabase().delete(DbOpenHelper.CONTACT_TABLE, "username = ?", new String[]{username});
    }

    public void saveChatUser(UserData user) {
        ContentValues values = new ContentValues();
        values.put("account", user.getAccount());
        values.put("data", gson.toJson(user));
        // The same replace, keyed on the account primary key, covers both the first save and later
        // ones.
        dbHelper.getWritableDatabase().replace(DbOpenHelper.CHAT_USER_TABLE, null, values);
    }

    public void updateChatUser(UserData user) {
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(user));
        // update touches only an existing row with this account. If there is none, nothing is
        // written, so a user must be stored through saveChatUser first.
        dbHelper.getWritableDatabase().update(DbOpenHelper.CHAT_USER_TABLE, values, "account = ?", new String[]{user.getAccount()});
    }

    /** The saved chat user with this account, or null. */
    public UserData getChatUser(String account) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbOpenHelper.CHAT_USER_TABLE, new String[]{"data"}, "account = ?", new String[]{account}, null, null, null);
        try {
            // Account is the primary key, so at most one row matches. The finally block closes the
            // cursor even when Gson throws on bad JSON.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), UserData.class) : null;
        } finally {
            cursor.close();
        }
    }
}
