/*
 * Fetches one work's details by id under "user_works_qry_single". The body holds only "works_id",
 * and the reply is read through User_works_qry_singleResult and UserWorksQrySingleParser.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.UserWorksQrySingleParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/**
 * 作品详细信息请求
 * 
 */

public class UserWorksSingleRequest extends SignedMultipartRequest
{
    /**
     * 作品id
     */
    private String worksId;

    /**
     * 构造函数
     * @param listener
     * @param worksId
     */
    public UserWorksSingleRequest(HttpResponseListener listener, String worksId)
    {
        super(listener, "user_works_qry_single");
        this.worksId = worksId;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // A null or empty worksId is not rejected here; it is handed to FormParams unchanged.
        n1.add("works_id", worksId);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }



    @Override
    public HttpResponse2 createResponse()
    {
        return new User_works_qry_singleResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new UserWorksQrySingleParser();
    }

}
