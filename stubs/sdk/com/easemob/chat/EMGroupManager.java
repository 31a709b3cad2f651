/*
 * Stand-in for the Easemob chat SDK's EMGroupManager, a client of the chat service (see EMChatManager): groups,
 * joining open groups, applications to join members-only groups, and the owner's answer to them. Pending applications to the signed-in
 * user's groups are read when the user signs in, and when a group listener is added while signed in, and are handed
 * to the group listeners on a background thread.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<EMGroupChangeListener> listeners = new ArrayList<EMGroupChangeListener>();
    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups the signed-in user owns or belongs to, as read at sign-in. */
    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<EMGroup>(groups);
        }
    }

    void loadGroups() {
        List<EMGroup> loaded = new ArrayList<EMGroup>();
        try {
            JSONArray array = EMChatManager.post("groups", "username", EMChatManager.getInstance().getCurrentUser())
                    .optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                loaded.add(new EMGroup(array.optJSONObject(i)));
            }
        } catch (EaseMobException e) {
            Log.w("EMGroupManager", "groups: " + e.getMessage());
        }
        synchronized (groups) {
            groups.clear();
            groups.addAll(loaded);
        }
    }

    /** Reads a group from the chat service (blocking). */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        JSONObject data = EMChatManager.post("group", "group_id", groupId).optJSONObject("data");
        if (data == null) {
            throw new EaseMobException("no group " + groupId);
        }
        return new EMGroup(data);
    }

    /** The signed-in user joins an open group, one that needs no owner's consent (blocking). */
    public void joinGroup(String groupId) throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        EMChatManager.post("join", "group_id", groupId, "username", user);
    }

    /** Asks the owner of a members-only group to let the signed-in user in (blocking). */
    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        EMChatManager.post("apply", "group_id", groupId, "username", user, "reason", reason);
    }

    /** The owner lets {@code username} into the group (blocking). */
    public void acceptApplication(String username, String groupId) throws EaseMobException {
        EMChatManager.post("accept", "group_id", groupId, "applicant", username);
    }

    /** The owner refuses the application of {@code username} (blocking). */
    public void declineApplication(String username, String groupId, String reason) throws EaseMobException {
        EMChatManager.post("decline", "group_id", groupId, "applicant", username, "reason", reason);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        deliverApplications();
    }

    /** Reads the pending applications to the signed-in user's groups and hands each to the listeners. */
    void deliverApplications() {
        final String user = EMChatManager.getInstance().getCurrentUser();
        final List<EMGroupChangeListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<EMGroupChangeListener>(listeners);
        }
        if (user == null || targets.isEmpty()) {
            return; // the service hands each application out once: keep it until someone listens
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = EMChatManager.post("applications", "username", user).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject application = array.optJSONObject(i);
                        for (EMGroupChangeListener listener : targets) {
                            listener.onApplicationReceived(application.optString("group_id"),
                                    application.optString("group_name"), application.optString("applicant"),
                                    application.optString("reason"));
                        }
                    }
                } catch (EaseMobException e) {
                    Log.w("EMGroupManager", "applications: " + e.getMessage());
                }
            }
        }).start();
    }
}
