// Stand-in for the Easemob chat SDK's com.easemob.EMCallBack (the real SDK is not served).
package com.easemob;

/**
 * Result of an asynchronous chat call.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
