/*
 * Sends the code returned by WeChat under "user_wx_login". The body holds that single field, and
 * the reply is read through the generic BaseResponse and ResponseParser, so no user data is parsed
 * from it here.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;

/**
 * 微信登录请求
 * 
 */

public class WxLoginRequest extends SignedMultipartRequest
{
    /**
     * 微信返回的code
     */
    private String code;

    /**
     * 构造函数
     * @param listener
     * @param code
     */
    public WxLoginRequest(HttpResponseListener listener,String code)
    {
        super(listener, "user_wx_login");
        this.code = code;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The body is built the same way as in WxUserInfoRequest; only the request name and the
        // reply handling differ between the two.
        n1.add("code", code);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new BaseResponse();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new ResponseParser();
    }

}
