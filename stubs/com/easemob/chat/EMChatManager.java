// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (the real SDK is not served).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat sign-in and messages, kept in memory for every user of this JVM: sending a message puts it
 * in the sender's conversation and, as unread, in the recipient's (for a group: in every other
 * member's); when the signed-in user is a recipient, the app gets the new-message broadcast.
 * The conversation getters answer for the signed-in user. Sign-in is plain: any name
 * is accepted, and it is remembered in the app's preferences so that init restores it on the
 * next start, as the real SDK's automatic login does.
 */
public class EMChatManager {
    private static final String PREFS = "easemob_standin";
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private String currentUser;
    private Context context;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Restores the user signed in when the app last ran. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        currentUser = prefs().getString("user", null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Any name and password succeed at once, on the caller's thread, unlike the real SDK, which
     * checks them with the Easemob server and reports the outcome asynchronously.
     */
    public void login(String userName, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = userName;
            if (context != null) {
                prefs().edit().putString("user", userName).commit();
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout() {
        currentUser = null;
        if (context != null) {
            prefs().edit().remove("user").commit();
        }
    }

    /** The signed-in user's name, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    private Map<String, EMConversation> conversationsOf(String owner) {
        Map<String, EMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversations.put(owner, map);
        }
        return map;
    }

    private EMConversation conversation(String owner, String userName) {
        Map<String, EMConversation> map = conversationsOf(owner);
        EMConversation conversation = map.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName, EMGroupManager.getInstance().serverGroup(userName) != null);
            map.put(userName, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversation with a user or group, made empty if there is none. */
    public synchronized EMConversation getConversation(String userName) {
        return conversation(currentUser, userName);
    }

    /** The signed-in user's conversations, by user name or group id. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The broadcast sent when a message arrives for the signed-in user. */
    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    /**
     * The message only goes into this JVM's in-memory conversations and is finished before the
     * method returns, whereas the real SDK sends it through the Easemob server.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String from = message.getFrom();
        String to = message.getTo();
        if (from == null || to == null) {
            if (callback != null) {
                callback.onError(-1, from == null ? "not signed in" : "no recipient");
            }
            return;
        }
        boolean forMe;
        synchronized (this) {
            forMe = to.equals(currentUser);
            conversation(from, to).addMessage(message, false);
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                EMGroup group = EMGroupManager.getInstance().serverGroup(to);
                List<String> members = group == null ? null : group.getMembers();
                if (members != null) {
                    for (String member : members) {
                        if (!member.equals(from)) {
                            forMe |= member.equals(currentUser);
                            conversation(member, to).addMessage(message, true);
                        }
                    }
                }
            } else if (!to.equals(from)) {
                conversation(to, from).addMessage(message, true);
            }
            forMe &= context != null && !from.equals(currentUser);
        }
        if (forMe) {
            context.sendBroadcast(new Intent(getNewMessageBroadcastAction()));
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean deleteConversation(String userName, boolean isGroup, boolean deleteMessages) {
        return conversationsOf(currentUser).remove(userName) != null;
    }

    public synchronized boolean clearConversation(String userName) {
        EMConversation conversation = conversationsOf(currentUser).get(userName);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    /**
     * Downloads a file to localPath on a worker thread. Only file: URLs and http(s) on this
     * machine (localhost, 127.0.0.1) are fetched; any other address is answered with onError.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(remoteUrl);
                    String host = url.getHost();
                    // Any address that is not local is refused here, unlike the real SDK, which
                    // downloads attachments from its file server.
                    if (!"file".equals(url.getProtocol()) && !"localhost".equals(host) && !"127.0.0.1".equals(host)) {
                        callback.onError(-1, "not a local address: " + remoteUrl);
                        return;
                    }
                    URLConnection connection = url.openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    File file = new File(localPath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long total = connection.getContentLength();
                    long done = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                callback.onProgress((int) (done * 100 / total), null);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(-1, e.getMessage());
                }
            }
        }).start();
    }
}
