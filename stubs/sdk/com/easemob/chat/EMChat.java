/*
 * Stand-in for the Easemob chat SDK's EMChat: starts the chat client. With auto-login on, the user who signed in
 * last (and did not sign out) is signed in again when the app starts.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        EMChatManager.getInstance().init(context);
    }

    public void setAutoLogin(boolean autoLogin) {
        if (autoLogin) {
            EMChatManager.getInstance().restoreUser();
        }
    }

    /** The app is ready for chat events; the stand-in raises none (see EMChatManager.registerEventListener). */
    public void setAppInited() {
    }
}
