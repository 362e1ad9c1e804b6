/*
 * Keeps one SQLite helper for the whole process, backed by the file love.db, and creates its three
 * tables the first time the database is opened. The DAOs in this package all take the instance
 * from getInstance, so they share one connection.
 */
package com.garrovia.love.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of chat contacts, chat users and friend invitations.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when no database file exists yet. A schema change there reaches existing
     * installs only through a higher version with matching steps in onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    /**
     * Package-private so that only the DAOs in this package use the table names directly.
     */
    static final String CONTACT_TABLE = "contacts";
    static final String CHAT_USER_TABLE = "chat_users";
    static final String INVITE_TABLE = "invite_messages";

    private DbOpenHelper(Context context) {
        super(context, "love.db", null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers. The application
     * context is kept instead of the caller's, so a passed Activity is not held for the life of
     * the process.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CONTACT_TABLE + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT, header TEXT)");
        db.execSQL("CREATE TABLE " + CHAT_USER_TABLE + " (account TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, reason TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
