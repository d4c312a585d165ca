/*
 * Asks for an SMS to be sent under "user_send_sms", with a type string naming the scenario it is
 * for. The body carries just those two fields, and the reply is read with the generic response and
 * parser pair.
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
 * 发送短信的请求
 * 
 */

public class SendSmsRequest extends SignedMultipartRequest
{
    /**
     * 手机号
     */
    private String phone;

    /**
     * 类型，即使用场景
     */
    private String type;

    /**
     * 构造函数
     * 
     * @param listener
     * @param phone
     * @param type
     */
    public SendSmsRequest(HttpResponseListener listener, String phone, String type)
    {
        super(listener, "user_send_sms");
        this.phone = phone;
        this.type = type;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // Both values go into the body unchanged; neither is validated here, so an empty or null
        // phone or type is passed on as given.
        n1.add("phone", phone);
        n1.add("type", type);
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
