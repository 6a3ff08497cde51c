/*
 * Stand-in for the IM SDK io.rong.imlib, which no registry serves: a message sent or received
 * through the stub server's IM relay.
 */
package io.rong.imlib.model;

public class Message {
    private final Conversation.ConversationType conversationType;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;
    private final long receivedTime;

    public Message(Conversation.ConversationType conversationType, String senderUserId, MessageContent content,
                   long sentTime, long receivedTime) {
        this.conversationType = conversationType;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
