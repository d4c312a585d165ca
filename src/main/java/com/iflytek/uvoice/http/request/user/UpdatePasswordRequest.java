/*
 * Changes the password under "user_update_pwd" by sending the old and new values. Unlike the reset
 * request, the body carries no phone number or verification code, only the two passwords, and the
 * reply is read with the generic response and parser pair.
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
 * 修改密码的请求
 * 
 */

public class UpdatePasswordRequest extends SignedMultipartRequest
{
    /**
     * 原密码
     */
    private String sourcePwd;

    /**
     * 更新的新密码
     */
    private String newPwd;

    /**
     * 构造函数
     * 
     * @param listener
     * @param sourcePwd
     * @param newPwd
     */
    public UpdatePasswordRequest(HttpResponseListener listener, String sourcePwd, String newPwd)
    {
        super(listener, "user_update_pwd");
        this.sourcePwd = sourcePwd;
        this.newPwd = newPwd;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The constructor takes (old, new) as two plain strings; swapping them at a call site
        // would compile and send each value under the other key.
        n1.add("source_pwd", sourcePwd);
        n1.add("new_pwd", newPwd);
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
