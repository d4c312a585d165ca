package com.iflytek.network.http;

/**
 * 参数都在地址中的请求（GET），返回内容不加密
 */
public abstract class BaseHttpRequest extends HttpRequest {

    public BaseHttpRequest(String url, HttpResponseListener listener, String name) {
        super(url, listener, name);
        // sent as Encrypt-Type 0 instead of the default 1
        encryptType = 0;
    }
}
