/*
 * Queries a page of the user's works under "user_works_qry_list". It extends PageableRequest, so
 * the constructor writes the inherited pageIndex and pageSize fields, and buildBodyData adds its
 * own keys and then calls the inherited fillParams on the form before serialising it.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.http.parse.user.UserWorksListParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

/**
 * 配音列表查询请求
 * 
 */

public class UserWorksListRequest extends PageableRequest
{
    /**
     * 是否需要返回总条数
     */
    private String needTotalCount;

    /**
     * 构造函数
     * 
     * @param listener
     * @param pageIndex
     * @param pageSize
     * @param needTotalCount
     */
    public UserWorksListRequest(HttpResponseListener listener, int pageIndex, int pageSize, String needTotalCount)
    {
        // 请求地址
        super(listener, "user_works_qry_list");
        // The argument order here is (pageIndex, pageSize), the reverse of the recharge list
        // request's constructor.
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // needTotalCount is a string flag passed through exactly as the caller gave it, while
        // need_data_list is fixed at "1" for every instance.
        n1.add("need_total_count", needTotalCount);
        //1代表需要数据列表
        n1.add("need_data_list","1");
        // fillParams runs before toJson, since anything added to the form after serialisation
        // would not reach the body.
        fillParams(n1);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new Qry_user_works_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new UserWorksListParser();
    }

}
