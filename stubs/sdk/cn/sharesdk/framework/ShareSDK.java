/*
 * Stand-in for Mob ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), which no registry serves.
 * There is no share service to connect to, so start and stop have nothing to do; getPlatform hands out
 * platforms whose shares stay on this machine (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
