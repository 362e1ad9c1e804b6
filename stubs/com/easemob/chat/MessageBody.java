// Stand-in for the Easemob chat SDK's com.easemob.chat.MessageBody.
package com.easemob.chat;

/**
 * Content of a chat message (text or file).
 */
public abstract class MessageBody {
}
