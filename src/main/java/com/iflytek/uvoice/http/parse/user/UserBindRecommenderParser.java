/*
 * Parses the reply to binding a recommender into a User_bind_recommenderResult. After fillResponse
 * fills the common fields, it reads the award amounts for the recommending and the recommended
 * user from the JSON body. An empty body leaves both amounts at their defaults.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

import java.io.IOException;

public class UserBindRecommenderParser extends ResponseParser {
    @Override
    public BaseResponse parseString(String content) throws IOException {
        User_bind_recommenderResult result = new User_bind_recommenderResult();
        fillResponse(result, content);
        if (StringUtils.isNotEmpty(result.body)){
            JSONObject json = JSONObject.parseObject(result.body);

            // getString returns the value's text whether the server sends a number or a string,
            // and NumberUtils.parseInt converts that text.
            if (json.containsKey("recommending_award_amount"))
                result.recommending_award_amount = NumberUtils.parseInt(json.getString("recommending_award_amount"));

            if (json.containsKey("recommended_award_amount"))
                result.recommended_award_amount = NumberUtils.parseInt(json.getString("recommended_award_amount"));
        }
        return result;
    }
}
