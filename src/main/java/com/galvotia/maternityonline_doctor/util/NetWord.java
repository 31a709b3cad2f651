/*
 * Reports whether the device has a connected mobile or Wi-Fi network by scanning every NetworkInfo
 * that the ConnectivityManager returns.
 */
package com.galvotia.maternityonline_doctor.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWord {
    /*检查当前所使用的网络是否可用*/
    public static boolean isNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or a null or empty info array, falls through to false.
        if (connectivity != null)
        {
            //获取网络连接管理的对象
            NetworkInfo[] info= connectivity.getAllNetworkInfo();
            if (info != null && info.length>0)
            {
                for (int i = 0; i < info.length; i++)
                {
                    // Each entry's index, state and type are printed to standard output before its
                    // check, so printing stops at the first match.
                    System.out.println(i+"===状态==="+info[i].getState());
                    System.out.println(i+"===类型==="+info[i].getTypeName());
                    //判断当前网络状态是否为连接状态
                    if (info[i].getTypeName().equals("MOBILE") &&info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }else if (info[i].getTypeName().equals("WIFI") &&info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
