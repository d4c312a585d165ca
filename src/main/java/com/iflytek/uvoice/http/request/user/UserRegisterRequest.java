/*
 * Registers an account with phone, verification code and password under "user_register". The body
 * carries the same three keys as the reset request, and the reply is read through the dedicated
 * User_registerResult and UserRegisterParser pair.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.UserRegisterParser;
import com.iflytek.uvoice.http.result.user.User_registerResult;

/**
 * 用户注册请求
 * 
 */

public class UserRegisterRequest extends SignedMultipartRequest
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
     * 密码
     */
    private String passWord;

    /**
     * 构造函数
     * 
     * @param listener
     * @param phone
     * @param validateCode
     * @param passWord
     */
    public UserRegisterRequest(HttpResponseListener listener, String phone, String validateCode,
            String passWord)
    {
        super(listener, "user_register");
        this.phone = phone;
        this.validateCode = validateCode;
        this.passWord = passWord;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // As in the reset request, the constructor order (phone, code, password) differs from the
        // body order; all three are strings, so the argument order at the call site decides which
        // value lands under which key.
        n1.add("phone", phone);
        n1.add("pass_word", passWord);
        n1.add("validate_code", validateCode);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new User_registerResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new UserRegisterParser();
    }

}
