/*
 * Fetches the current user's details under "user_detail_qry" with no parameters of its own,
 * reading the reply through User_detail_qryResult and UserDetailParser.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.UserDetailParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

/**
 * 获取当前用户的信息
 * 
 */

public class UserDetailRequest extends SignedMultipartRequest
{
    /**
     * 构造函数
     * @param listener
     */
    public UserDetailRequest(HttpResponseListener listener)
    {
        super(listener, "user_detail_qry");
    }

    @Override
    public String buildBodyData()
    {
        // There are no form fields, so null is handed to toJson; the exact string that yields is
        // decided by JsonBuilder, not here.
        String body = new JsonBuilder().toJson(null);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new User_detail_qryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new UserDetailParser();
    }
}
