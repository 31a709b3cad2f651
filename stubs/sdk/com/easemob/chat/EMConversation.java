/*
 * Stand-in for the Easemob chat SDK's EMConversation: the messages of one group, read from the chat service.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String groupId;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Reads the group's messages from the chat service (a blocking call: run it off the main thread) and returns them,
     * oldest first. If the service cannot be reached, the messages read before are returned.
     */
    public synchronized List<EMMessage> getAllMessages() {
        try {
            JSONArray array = EMChatManager.post("messages", "group_id", groupId).optJSONArray("data");
            messages.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                messages.add(EMMessage.fromJson(array.optJSONObject(i)));
            }
        } catch (EaseMobException e) {
            android.util.Log.w("EMConversation", "messages of " + groupId + ": " + e.getMessage());
        }
        return new ArrayList<EMMessage>(messages);
    }

    /** A message read or sent before, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId() != null && message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
