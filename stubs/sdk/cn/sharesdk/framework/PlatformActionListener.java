/*
 * Stand-in for Mob ShareSDK's PlatformActionListener (cn.sharesdk.framework), which no registry serves:
 * the callback a Platform reports a share's outcome to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
