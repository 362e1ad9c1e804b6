// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the real SDK is not served).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Push registration without a push service: it only remembers whether push is stopped, and
 * answers every alias/tags request with success (code 0).
 */
public class JPushInterface {
    private static boolean stopped;

    public static void init(Context context) {
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
