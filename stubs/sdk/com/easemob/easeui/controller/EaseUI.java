/*
 * Stand-in for EaseUI's EaseUI controller (Easemob UI kit): keeps the app's activities that are in the foreground and
 * the new-message notifier.
 */
package com.easemob.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.easemob.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the kit's init, this starts no chat SDK and resets the activity list and notifier on
 * every call.
 */
public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private final List<Activity> activityList = new ArrayList<Activity>();
    private EaseNotifier notifier;

    public static EaseUI getInstance() {
        return instance;
    }

    public synchronized boolean init(Context context) {
        activityList.clear();
        notifier = new EaseNotifier(context.getApplicationContext());
        return true;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }
}
