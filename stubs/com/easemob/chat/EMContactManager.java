// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContactManager (the real SDK is not served).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/**
 * The app keeps its friends on its own server; the chat contacts are only dropped here, for the
 * user signed in to EMChatManager.
 */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * Only checks that someone is signed in, unlike the real SDK, which removes the contact on the
     * server.
     */
    public void deleteContact(String userName) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not signed in");
        }
    }
}
