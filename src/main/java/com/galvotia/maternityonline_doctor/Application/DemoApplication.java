/*
 * Sets up process-wide state when the app starts. It stores this application as both the static
 * context and the singleton, and initialises DemoHelper in every process. It initialises the
 * EaseUI and EMChat chat SDKs only when the current process name equals the app's main package
 * name. getAppName finds that name by matching the current pid against the running processes.
 * attachBaseContext installs MultiDex before onCreate runs, so classes from secondary dex files
 * can load during startup.
 */
package com.galvotia.maternityonline_doctor.Application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.easeui.controller.EaseUI;

import java.util.Iterator;
import java.util.List;

public class DemoApplication extends Application {

    /**
     * Assigned in onCreate, so any code that reads it before the application is created sees null.
     */
    public static Context applicationContext;
    private static DemoApplication instance;
    public static String currentUserNick = "";
    private String username = "Maternity"; // 用户名


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.Application("----------------------DemoApplication----------------------");
        LogUtil.Application("currentUserNick  = " + currentUserNick);
        applicationContext = this;
        instance = this;
        // 初始化
        DemoHelper.getInstance().init(applicationContext);

        // Every process started for the app runs this onCreate, so the pid lookup is what tells
        // the main process apart from the others.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 只在主进程中初始化环信SDK，避免被其他进程重复初始化
        if (processAppName == null
                || !processAppName.equalsIgnoreCase("com.galvotia.maternityonline_doctor")) {
            // A null name (no running process had this pid) is handled like a secondary process,
            // so the chat SDK is left uninitialised.
            Log.e("DemoApplication", "enter the service process!");

            // 则此application::onCreate 是被service 调用的，直接返回
            return;
        } else {
            Log.d("DemoApplication", "Initialize EMChat SDK");
        }

        EaseUI.getInstance().init(applicationContext);
        EMChat.getInstance().init(applicationContext);
        EMChat.getInstance().setAutoLogin(true);
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Contact invitations are not accepted automatically.
        options.setAcceptInvitationAlways(false);
        // 设置不通知新消息
        options.setNotificationEnable(false);
        // 设置不使用环信库自带的通知铃声
        options.setNoticeBySound(false);
        // 设置不使用环信库自带的通知提示音震动
        options.setNoticedByVibrate(false);
        // 设置不使用扬声器播放
        options.setUseSpeaker(false);
    }

    /**
     * get demo DemoApplication instance
     *
     * @return
     */
    public static DemoApplication getInstance(){
        // Returns null until onCreate has assigned instance.
        return instance;
    }

    /**
     * 获取当前运行的进程名
     *
     * @param pID
     * @return
     */
    private String getAppName(int pID) {
        // Stays null if no running process has this pid, or if the lookup throws for the matching
        // entry.
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            // An exception for one entry is swallowed and the loop moves on, so a failing lookup
            // ends in a null result rather than a crash.
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, the earliest hook before onCreate, because classes outside the primary
        // dex cannot load until it has run.
        MultiDex.install(this);
    }
}
