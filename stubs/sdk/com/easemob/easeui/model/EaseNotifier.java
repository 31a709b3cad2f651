/*
 * Stand-in for EaseUI's EaseNotifier (Easemob UI kit): a status-bar notice of a new chat message while the app is in
 * the background, if the chat options allow notices.
 */
package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;

public class EaseNotifier {

    private static final String CHANNEL = "chat";
    private final Context appContext;

    public EaseNotifier(Context appContext) {
        this.appContext = appContext;
    }

    public void onNewMsg(EMMessage message) {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        if (!options.getNotificationEnable() || EaseUI.getInstance().hasForegroundActivies()) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(message.getFrom())
                .setContentText(message.getText())
                .setAutoCancel(true)
                .setDefaults((options.getNoticedBySound() ? Notification.DEFAULT_SOUND : 0)
                        | (options.getNoticedByVibrate() ? Notification.DEFAULT_VIBRATE : 0));
        manager.notify(message.getTo().hashCode(), builder.build());
    }
}
