// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContactManager (the real SDK is not served).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat contacts of every user of this JVM, kept in memory. A contact is mutual: adding or
 * deleting one changes both users' lists. Calls act for the user signed in to EMChatManager.
 */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    private Set<String> contactsOf(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new HashSet<String>();
            contacts.put(user, set);
        }
        return set;
    }

    private static String signedInUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not signed in");
        }
        return user;
    }

    /** Adds a contact; the stand-in has no request step, the other user accepts at once. */
    public void addContact(String userName, String reason) throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            contactsOf(user).add(userName);
            contactsOf(userName).add(user);
        }
    }

    public void deleteContact(String userName) throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            contactsOf(user).remove(userName);
            contactsOf(userName).remove(user);
        }
    }

    public List<String> getContactUserNames() throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            return new ArrayList<String>(contactsOf(user));
        }
    }
}
