// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (the real SDK is not served).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags; code 0 means success.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
