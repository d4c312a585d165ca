/*
 * Builds the request that binds the current user to a recommender. The constructor stores the
 * mode, recommender code and phone number, and passes the listener and the name
 * "user_bind_recommender" to the superclass. buildBodyData turns the three fields into the body
 * string, and the two factory methods supply the dedicated result object and parser used to read
 * the reply.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.UserBindRecommenderParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

/**
 * 用户绑定推荐人请求
 * 
 */

public class BindRecommenderRequest extends SignedMultipartRequest
{
    /**
     * 推荐模式
     */
    public int recommendMode;

    /**
     * 推荐人的唯一编码
     */
    public String recommenderCode;

    /**
     * 用户手机号码
     */
    public String phoneNo;

    /**
     * 构造函数
     * 
     * @param listener
     * @param recommendMode
     * @param recommenderCode
     * @param phoneNo
     */
    public BindRecommenderRequest(HttpResponseListener listener, int recommendMode,
            String recommenderCode, String phoneNo)
    {
        super(listener, "user_bind_recommender");
        this.recommendMode = recommendMode;
        this.recommenderCode = recommenderCode;
        this.phoneNo = phoneNo;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The three keys are the names the body carries, with recommendMode added as an int and
        // the other two as strings; the fields are public, so a caller can reassign them after
        // construction and the body picks up whatever they hold when buildBodyData runs.
        n1.add("recommend_mode", recommendMode);
        n1.add("recommender_code", recommenderCode);
        n1.add("phone_no", phoneNo);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new User_bind_recommenderResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new UserBindRecommenderParser();
    }

}
