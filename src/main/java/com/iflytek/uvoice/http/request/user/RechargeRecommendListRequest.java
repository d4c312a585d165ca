/*
 * Queries one page of recharge recommendations for a user under "recharge_recommend_list". The
 * constructor stores page size, page index, user id and query mode, buildBodyData writes all four
 * into the body, and the dedicated result type and parser read the reply.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parse.user.RechargeRecommendListParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

/**
 * 用户充币推荐列表查询请求
 * 
 */

public class RechargeRecommendListRequest extends SignedMultipartRequest
{
    /**
     * 每页的个数
     */
    private int pageSize;

    /**
     * 页号
     */
    private int pageIndex;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 查询模式
     */
    private int qryMode;

    /**
     * 构造函数
     * 
     * @param listener
     * @param pageSize
     * @param pageIndex
     * @param userId
     * @param qryMode
     */
    public RechargeRecommendListRequest(HttpResponseListener listener, int pageSize, int pageIndex,
            String userId, int qryMode)
    {
        super(listener, "recharge_recommend_list");
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.userId = userId;
        this.qryMode = qryMode;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // Paging travels as plain fields here rather than through PageableRequest as the
        // works-list requests do; the constructor takes pageSize before pageIndex, so a call with
        // (listener, 20, 1, ...) sends page_size 20 and page_index 1, and swapping the two ints
        // would compile and send the wrong page.
        n1.add("page_size", pageSize);
        n1.add("page_index", pageIndex);
        n1.add("user_id", userId);
        n1.add("qry_mode", qryMode);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new Recharge_recommend_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new RechargeRecommendListParser();
    }

}
