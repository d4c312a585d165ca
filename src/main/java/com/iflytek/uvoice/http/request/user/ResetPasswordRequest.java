/*
 * Resets a password for a phone number under "user_reset_pwd". The constructor stores the phone,
 * the verification code and the new password, buildBodyData writes them into the body, and the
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
 * 用户重置密码请求
 * 
 */

public class ResetPasswordRequest extends SignedMultipartRequest
{
    /**
     * 手机号
     */
    private String phone;

    /**
     * 短信验证码
     */
    private String validateCode;

    /**
     * 新的密码
     */
    private String passWord;

    /**
     * 构造函数
     * @param listener
     * @param phone
     * @param validateCode
     * @param passWord 新的密码
     */
    public ResetPasswordRequest(HttpResponseListener listener,String phone, String validateCode, String passWord)
    {
        super(listener, "user_reset_pwd");
        this.phone = phone;
        this.validateCode = validateCode;
        this.passWord = passWord;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The body lists pass_word before validate_code, while the constructor takes (phone,
        // validateCode, passWord); both are plain strings, so swapping the last two arguments at a
        // call site would compile and send the code as the password.
        n1.add("phone", phone);
        n1.add("pass_word", passWord);
        n1.add("validate_code", validateCode);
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
