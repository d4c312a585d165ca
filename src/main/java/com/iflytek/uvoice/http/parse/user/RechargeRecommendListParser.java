/*
 * Turns a recharge-recommend list response into a Recharge_recommend_listResult. fillResponse
 * fills the shared response fields first. The JSON body then supplies paging info, two totals and
 * a list of RechargeRecommend items, one per array element. Keys absent from the body leave the
 * result's fields at their defaults.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class RechargeRecommendListParser extends PageInfoParser {
    @Override
    public BaseResponse parseString(String content) throws IOException {
        Recharge_recommend_listResult result = new Recharge_recommend_listResult();
        fillResponse(result, content);
        if (StringUtils.isNotEmpty(result.body)){
            JSONObject json = JSONObject.parseObject(result.body);

            // Paging fields are read by the inherited parsePageInfo before the endpoint-specific
            // keys below.
            parsePageInfo(result,json);
            if (json.containsKey("total_coin_amount"))
                result.total_coin_amount = NumberUtils.parseInt(json.getString("total_coin_amount"));

            if (json.containsKey("total_user_count"))
                result.total_user_count = NumberUtils.parseInt(json.getString("total_user_count"));

            if (json.containsKey("rechargeRecommends")){
                JSONArray jsonItems = json.getJSONArray("rechargeRecommends");
                // A key present with a JSON null value gives null here, so the list stays unset;
                // an empty array gives an empty list.
                if (jsonItems != null){
                    result.rechargeRecommends = new ArrayList<RechargeRecommend>();
                    // The double cast treats each element as a JSONObject, so any element that is
                    // not an object throws ClassCastException when the loop reaches it.
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) jsonItems){
                        RechargeRecommend rechargeRecommend = new RechargeRecommend(item);
                        result.rechargeRecommends.add(rechargeRecommend);
                    }
                }
            }
        }
        return result;
    }
}
