/*
 * Sends the list of work ids to delete under the name "user_works_delete". The body holds only
 * that list, and the reply is read with the generic BaseResponse and ResponseParser pair rather
 * than a dedicated result type.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import java.util.List;

/**
 * 删除用户配音（作品）的请求
 * 
 */

public class DeleteUserWorksRequest extends SignedMultipartRequest
{
    /**
     * 需要删除的id集合
     */
    private List<String>worksIds;
    /**
     * 构造函数
     * @param listener
     * @param worksIds
     */
    public DeleteUserWorksRequest(HttpResponseListener listener, List<String>worksIds)
    {
        super(listener, "user_works_delete");
        this.worksIds = worksIds;
    }

    @Override
    public String buildBodyData()
    {
        // Null is passed where other requests pass form fields, so the body carries only the id
        // list under "works_ids"; the list is held by reference, so changes made to it after
        // construction show up here.
        String body = new JsonBuilder().toJsonWithArray(null, worksIds, "works_ids");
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
