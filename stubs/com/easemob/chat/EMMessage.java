// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * One chat message: sender, recipient (a user or a group id), a body and string attributes.
 * createSendMessage fills the sender with the signed-in user; a test that plays another user
 * sets it with setFrom before EMChatManager.sendMessage.
 */
public class EMMessage {

    public enum Type {
        /**
         * Only text and file here, whereas the real SDK also has image, voice, video, location and
         * command messages.
         */
        TXT, FILE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private MessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    /** Sets the recipient: a user name, or a group id for a group message. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }
}
