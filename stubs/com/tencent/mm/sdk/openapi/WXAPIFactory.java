/* Stand-in for the WeChat SDK's API factory (com.tencent.mm.sdk, not served here): the handle talks to WeChatApp. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * Ignores checkSignature; the real SDK checks WeChat's signature with it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredId = id;
                return WeChatApp.isInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                return WeChatApp.isInstalled();
            }

            @Override
            public int getWXAppSupportAPI() {
                return WeChatApp.supportApi();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registeredId != null && WeChatApp.receive(context.getApplicationContext(), req);
            }
        };
    }
}
