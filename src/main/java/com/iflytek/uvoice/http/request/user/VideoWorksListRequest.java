/*
 * Lists one page of a user's video works under "video_works_list". Like the works list request, it
 * sets the inherited paging fields in the constructor and calls fillParams in buildBodyData,
 * adding only "user_id" of its own.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.http.parse.user.VideoWorksListParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

/**
 * 视频配音（作品）列表请求
 * 
 */

public class VideoWorksListRequest extends PageableRequest
{

    /**
     * 用户的id
     */
    public String userId;

    /**
     * 构造函数
     * 
     * @param listener
     * @param pageIndex
     * @param pageSize
     * @param userId
     */
    public VideoWorksListRequest(HttpResponseListener listener, int pageIndex, int pageSize,
            String userId)
    {
        // 请求地址
        super(listener, "video_works_list");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        // userId is public, so it can be reassigned after construction; the body uses whatever
        // value it holds when buildBodyData runs.
        this.userId = userId;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        n1.add("user_id", userId);
        // Called after user_id is added and before toJson, so whatever the base class puts in the
        // form is serialised together with it.
        fillParams(n1);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new VideoWorksListResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new VideoWorksListParser();
    }
}
