/*
 * Holds one process-wide helper that wraps the chat SDK: logout, the current user's nickname, the
 * EaseUI notifier and activity stack, and a listener for group join requests. init must run before
 * registerGroupAndContactListener, because the listener saves to the database and broadcasts
 * through the stored application context. Each join request becomes an InviteMessage saved through
 * InviteMessgeDao. A local broadcast of Const.ACTION_GROUP_CHANAGED then follows so that open
 * screens can react.
 */
package com.galvotia.maternityonline_doctor.Application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galvotia.maternityonline_doctor.bean.InviteMessage;
import com.galvotia.maternityonline_doctor.db.InviteMessgeDao;
import com.galvotia.maternityonline_doctor.util.Const;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupChangeListener;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.model.EaseNotifier;

/**
 * 环信帮助类：退出登录、群组申请监听、新消息通知
 */
public class DemoHelper {

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each build
     * their own helper.
     */
    private static DemoHelper instance;
    private Context appContext;
    private MyGroupChangeListener groupChangeListener;

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the life of the process.
        appContext = context.getApplicationContext();
    }

    /**
     * 退出环信登录
     *
     * @param unbindDeviceToken 是否解绑设备token（聊天服务没有推送，不使用）
     * @param callback          结果回调，可为null
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        // unbindDeviceToken is only logged here; the SDK logout call receives just the callback.
        LogUtil.Chat("logout: unbindDeviceToken = " + unbindDeviceToken);
        EMChatManager.getInstance().logout(callback);
    }

    /**
     * 注册群组监听：收到入群申请时保存到数据库，并发送群组变化广播
     */
    public void registerGroupAndContactListener() {
        // The listener object is created once and reused on later calls.
        if (groupChangeListener == null) {
            groupChangeListener = new MyGroupChangeListener();
        }
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
    }

    private class MyGroupChangeListener implements EMGroupChangeListener {

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
            LogUtil.Chat(applicant + " 申请加入群聊：" + groupName);
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applicant);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            // BEAPPLYED marks the stored row as an incoming application to join the group.
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            new InviteMessgeDao(appContext).saveMessage(msg);
            // The broadcast goes out only after the row is saved, so a receiver that reloads from
            // the database sees the new request.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(Const.ACTION_GROUP_CHANAGED));
        }
    }

    public EaseNotifier getNotifier() {
        return EaseUI.getInstance().getNotifier();
    }

    /**
     * 设置当前用户的环信昵称（个人信息中的名字）
     */
    public void setCurrentUserName(String name) {
        EMChatManager.getInstance().updateCurrentUserNick(name);
    }

    public void pushActivity(Activity activity) {
        EaseUI.getInstance().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        EaseUI.getInstance().popActivity(activity);
    }
}
