/*
 * Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
 * No push service is reachable here, so there are never push notifications to clear: it does nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** Clears the app's push notifications; there are none without the push service. */
    public static void clearNotification(Context context) {
    }
}
