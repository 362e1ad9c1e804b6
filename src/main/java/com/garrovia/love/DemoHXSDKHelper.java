/*
 * Starts the chat SDK and holds the chat session state that other screens read: two account-keyed
 * maps, one for contacts and one for conversation users, plus the chat account and password. The
 * account and password are cached in fields and persisted to the default shared preferences. The
 * constructor publishes the instance for getInstance. onInit must run before any account or
 * password call, because preferences are opened from the context it stores. logout undoes all of
 * this in one pass.
 */
package com.garrovia.love;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garrovia.love.domain.User;
import com.garrovia.love.model.UserData;

import java.util.Hashtable;
import java.util.Map;

/**
 * Starts the chat SDK and keeps the chat side of the session: the friends shown as contacts, the
 * users known to the conversation list (both keyed by account), and the chat account and
 * password, which are saved in the default preferences.
 */
public class DemoHXSDKHelper {

    private static final String PREF_USERNAME = "username";
    private static final String PREF_PWD = "pwd";

    /**
     * Set by the constructor, so getInstance returns null until a helper exists and returns the
     * most recently built one afterward.
     */
    private static DemoHXSDKHelper instance;

    private Context appContext;
    /**
     * Hashtable rejects null keys and values, so every entry needs both.
     */
    private Map<String, User> contactList = new Hashtable<String, User>();
    private Map<String, UserData> chatUserList = new Hashtable<String, UserData>();
    private String hxId;
    private String password;

    public DemoHXSDKHelper() {
        instance = this;
    }

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    public synchronized boolean onInit(Context context) {
        appContext = context;
        EMChatManager.getInstance().init(context);
        return true;
    }

    /** Whether the chat SDK has a signed-in user (restored at start as the SDK's auto-login). */
    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public Map<String, UserData> getChatUserList() {
        return chatUserList;
    }

    public void setChatUserList(Map<String, UserData> chatUserList) {
        this.chatUserList = chatUserList;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getHXId() {
        // A null cache means the preference is reread on every call for as long as nothing is
        // stored.
        if (hxId == null) {
            hxId = preferences().getString(PREF_USERNAME, null);
        }
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
        // commit writes synchronously, and putting null removes the key, which is how logout
        // forgets the account.
        preferences().edit().putString(PREF_USERNAME, hxId).commit();
    }

    public String getPassword() {
        if (password == null) {
            password = preferences().getString(PREF_PWD, null);
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        preferences().edit().putString(PREF_PWD, password).commit();
    }

    /** Signs out of the chat SDK and forgets the contacts, chat users and chat account. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        // Clears whichever maps were last passed to the setters, so callers holding those maps see
        // them emptied.
        contactList.clear();
        chatUserList.clear();
        setHXId(null);
        setPassword(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
