/* Stand-in for the WeChat SDK's web-page message content (com.tencent.mm.sdk, not served here; see openapi.WeChatApp). */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
