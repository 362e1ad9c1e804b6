// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the old SDK is not served).
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
