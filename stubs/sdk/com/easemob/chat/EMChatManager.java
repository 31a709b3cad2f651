/*
 * Stand-in for the Easemob chat SDK's EMChatManager. It is a client of the small chat service that the app's stand-in
 * server hosts under /chat/ (HTTPS POST, form body, JSON answer {"status","info","data"}); chat user names are mobile
 * numbers. It signs in and out, keeps the signed-in user, reads group conversations and sends text messages.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private Context appContext;
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Starts the client for a new app process: nobody is signed in until login or auto-login. */
    void init(Context context) {
        appContext = context.getApplicationContext();
        currentUser = null;
        synchronized (conversations) {
            conversations.clear();
        }
    }

    /** Signs in the user remembered by the last login (EMChat.setAutoLogin). */
    void restoreUser() {
        if (appContext != null && currentUser == null) {
            currentUser = prefs().getString("user", null);
        }
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    /** Signs in on the chat service in the background; the callback runs on that background thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post("login", "username", username, "password", password);
                } catch (EaseMobException e) {
                    callback.onError(-1, e.getMessage());
                    return;
                }
                synchronized (conversations) {
                    conversations.clear();
                }
                currentUser = username;
                if (appContext != null) {
                    prefs().edit().putString("user", username).commit();
                }
                EMGroupManager.getInstance().loadGroups();
                callback.onSuccess();
                EMGroupManager.getInstance().deliverApplications();
            }
        }).start();
    }

    /** Signs out (the chat service keeps no session) and forgets the user; the callback, if any, runs at once. */
    public void logout(EMCallBack callback) {
        currentUser = null;
        synchronized (conversations) {
            conversations.clear();
        }
        if (appContext != null) {
            prefs().edit().remove("user").commit();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in chat user name (a mobile number), or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** The chat service has no place for a display name: chat users are known by their mobile numbers. */
    public boolean updateCurrentUserNick(String nickname) {
        return currentUser != null;
    }

    /** Conversations are read from the chat service when they are opened, so there is nothing to load ahead. */
    public void loadAllConversations() {
    }

    /** The conversation of the group {@code groupId}; its messages are read by EMConversation.getAllMessages. */
    public EMConversation getConversation(String groupId) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(groupId);
            if (conversation == null) {
                conversation = new EMConversation(groupId);
                conversations.put(groupId, conversation);
            }
            return conversation;
        }
    }

    /** A message of a conversation read before, or null. */
    public EMMessage getMessage(String msgId) {
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Sends a text message to its group in the background; the callback runs on that background thread. */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentUser == null) {
                        throw new EaseMobException("not logged in");
                    }
                    JSONObject data = post("send", "group_id", message.getTo(), "username", currentUser,
                            "text", message.getText()).optJSONObject("data");
                    message.update(EMMessage.fromJson(data == null ? new JSONObject() : data));
                    getConversation(message.getTo()).addMessage(message);
                } catch (EaseMobException e) {
                    callback.onError(-1, e.getMessage());
                    return;
                }
                callback.onSuccess();
            }
        }).start();
    }

    /**
     * The chat service is plain HTTP with no standing connection: it never comes up or goes down, so no connection
     * event is raised and no connection listener needs keeping.
     */
    public void addConnectionListener(EMConnectionListener listener) {
    }

    public void removeConnectionListener(EMConnectionListener listener) {
    }

    /**
     * The chat service pushes nothing: messages are read when a conversation is opened, so no event is raised and no
     * event listener needs keeping.
     */
    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
    }

    public void unregisterEventListener(EMEventListener listener) {
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg";
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return "easemob.deliverymsg";
    }

    /**
     * POSTs a form (name, value, name, value, ...; null values are left out) to the chat service and returns its answer;
     * an answer whose status is not "200", or no answer, is an EaseMobException with the service's info.
     */
    static JSONObject post(String path, String... form) throws EaseMobException {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                if (form[i + 1] != null) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
            }
            URL url = new URL("https://" + System.getProperty("maternity.server.ip", "127.0.0.1") + ":18888/chat/" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new EaseMobException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            if (!"200".equals(answer.optString("status"))) {
                throw new EaseMobException(answer.optString("info"));
            }
            return answer;
        } catch (IOException e) {
            throw new EaseMobException(e.toString());
        } catch (JSONException e) {
            throw new EaseMobException(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
