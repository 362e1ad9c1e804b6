// Stand-in for the Easemob chat SDK's com.easemob.chat.TextMessageBody.
package com.easemob.chat;

/**
 * Plain text content of a message.
 */
public class TextMessageBody extends MessageBody {
    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
