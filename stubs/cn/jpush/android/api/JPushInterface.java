// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the real SDK is not served).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Push registration without a push service: it remembers whether push is stopped, the alias and
 * the tags, and answers every alias/tags request with success (code 0).
 */
public class JPushInterface {
    private static boolean stopped;
    private static String currentAlias;
    private static Set<String> currentTags;

    /**
     * Empty here, unlike the SDK's init, which starts its push service.
     */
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

    /** As the SDK: a null alias or null tags leave them unchanged, and "" or an empty set clears them. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                currentAlias = alias.isEmpty() ? null : alias;
            }
            if (tags != null) {
                currentTags = tags.isEmpty() ? null : tags;
            }
        }
        // Runs on the calling thread at once, while the SDK answers later, after its server
        // replies.
        callback.gotResult(0, alias, tags);
    }

    /** The stand-in's own: the alias pushes are sent to, or null when none is set. */
    public static synchronized String currentAlias() {
        return currentAlias;
    }

    /** The stand-in's own: the tags pushes are sent to, or null when none are set. */
    public static synchronized Set<String> currentTags() {
        return currentTags;
    }
}
