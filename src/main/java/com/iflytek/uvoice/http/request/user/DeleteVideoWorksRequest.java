/*
 * Requests deletion of a user's video works under "video_works_delete". The constructor keeps the
 * user id and the id list, buildBodyData combines them into one body, and the reply is read with
 * the generic BaseResponse and ResponseParser pair.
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
import java.util.List;

/**
 * 删除视频配音的请求
 * 
 */

public class DeleteVideoWorksRequest extends SignedMultipartRequest
{
    /**
     * 用户id
     */
    private String userId;

    /**
     * 需要删除的id集合
     */
    private List<String> worksIds;

    /**
     * 构造函数
     * 
     * @param listener
     * @param userId
     * @param worksIds
     */
    public DeleteVideoWorksRequest(HttpResponseListener listener, String userId,
            List<String> worksIds)
    {
        super(listener, "video_works_delete");
        this.userId = userId;
        this.worksIds = worksIds;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        n1.add("user_id", userId);
        // Unlike the user-works delete, which passes null here, this call passes the form holding
        // "user_id", so the body carries both the user id and the "works_ids" array.
        String body = new JsonBuilder().toJsonWithArray(n1, worksIds, "works_ids");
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
