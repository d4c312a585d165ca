/*
 * Logs in with phone and password under "user_login". The two constructor values become the body
 * fields, and the reply is read through User_loginResult and UserLoginParser, the same pair
 * WxUserInfoRequest uses.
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
 * 用户登录的请求
 * 
 */

public class UserLoginRequest extends SignedMultipartRequest
{
    /**
     * 手机号
     */
    private String phone;

    /**
     * 密码
     */
    private String passWord;

    /**
     * 构造函数
     * @param listener
     * @param phone
     * @param passWord
     */
    public UserLoginRequest(HttpResponseListener listener,String phone, String passWord)
    {
        super(listener, "user_login");
        this.phone = phone;
        this.passWord = passWord;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The password goes out under "pass_word", the same key the register and reset requests
        // use, while the update request uses "new_pwd" and "source_pwd" instead.
        n1.add("phone", phone);
        n1.add("pass_word", passWord);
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
        return new UserLoginParser();
    }

}
