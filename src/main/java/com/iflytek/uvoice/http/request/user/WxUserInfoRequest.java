/*
 * Exchanges the WeChat code for user information under "user_wx_info_get". The body matches the
 * WeChat login request, but the reply is read through User_loginResult and UserLoginParser, the
 * same pair as phone login, so both paths produce the same result type.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.UserLoginParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * 用户授权后，向我们的服务器请求用户信息
 * 
 */

public class WxUserInfoRequest extends SignedMultipartRequest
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
    public WxUserInfoRequest(HttpResponseListener listener,String code)
    {
        super(listener, "user_wx_info_get");
        this.code = code;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        n1.add("code", code);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new User_loginResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        // WxUserInfoTask casts the response to User_loginResult, so createResponse and this parser
        // must keep producing that type.
        return new UserLoginParser();
    }

}
