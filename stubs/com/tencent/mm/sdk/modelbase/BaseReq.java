/* Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk, not served here; see openapi.WeChatApp). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
