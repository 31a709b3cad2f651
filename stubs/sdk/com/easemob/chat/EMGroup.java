/*
 * Stand-in for the Easemob chat SDK's EMGroup: a chat group as the chat service describes it.
 */
package com.easemob.chat;

import org.json.JSONObject;

public class EMGroup {

    private final boolean membersOnly;

    EMGroup(JSONObject json) {
        membersOnly = "true".equals(json.optString("membersonly"));
    }

    /** Whether joining needs the owner's consent (applyJoinToGroup) rather than being open to all. */
    public boolean isMembersOnly() {
        return membersOnly;
    }
}
