// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the old SDK is not served).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes an IWXAPI with no WeChat behind it: registering succeeds, but no request is delivered,
 * so nothing is ever paid.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Always false here, and nothing is delivered, whereas the real SDK hands the
                // request to WeChat.
                return false;
            }
        };
    }
}
