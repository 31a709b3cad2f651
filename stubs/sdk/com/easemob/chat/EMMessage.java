/*
 * Stand-in for the Easemob chat SDK's EMMessage: a text message of a group conversation, as the chat service keeps it.
 */
package com.easemob.chat;

import org.json.JSONObject;

public class EMMessage {

    /** The chat service keeps group conversations only. */
    public enum ChatType {
        GroupChat
    }

    public boolean isDelivered;
    public boolean isAcked;

    private String msgId;
    private String from;
    private final String to;
    private final String text;
    private long msgTime;

    private EMMessage(String to, String text) {
        this.to = to;
        this.text = text;
    }

    /** A text message to the group {@code groupId}, to hand to EMChatManager.sendMessage. */
    public static EMMessage createTxtSendMessage(String text, String groupId) {
        EMMessage message = new EMMessage(groupId, text);
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    static EMMessage fromJson(JSONObject json) {
        EMMessage message = new EMMessage(json.optString("group_id"), json.optString("text"));
        message.msgId = json.optString("id");
        message.from = json.optString("from");
        message.msgTime = json.optLong("time");
        message.isDelivered = true;
        return message;
    }

    void update(EMMessage sent) {
        msgId = sent.msgId;
        from = sent.from;
        msgTime = sent.msgTime;
        isDelivered = true;
    }

    public String getMsgId() {
        return msgId;
    }

    public ChatType getChatType() {
        return ChatType.GroupChat;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
