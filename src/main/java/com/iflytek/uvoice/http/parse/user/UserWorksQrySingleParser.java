/*
 * Parses the progress reply for a single work into a User_works_qry_singleResult. After
 * fillResponse, the JSON body may supply the work itself, the synthesis percent and the remaining
 * time. Each of these is read only when its key is present.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.io.IOException;

/**
 * 获取单个作品的合成进度和播放状态
 */
public class UserWorksQrySingleParser extends ResponseParser {
    @Override
    public BaseResponse parseString(String content) throws IOException {
        User_works_qry_singleResult result = new User_works_qry_singleResult();
        fillResponse(result, content);
        if (StringUtils.isNotEmpty(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            if (json.containsKey("user_works"))
                result.user_works = new UserWorks(json.getJSONObject("user_works"));
            if (json.containsKey("percent"))
                result.percent = NumberUtils.parseInt(json.getString("percent"));
            // Unlike percent, remaining_time goes through Integer.parseInt. It throws
            // NumberFormatException for null or non-integer text such as "12.5", and that
            // exception propagates out of this method.
            if (json.containsKey("remaining_time"))
                result.remaining_time = Integer.parseInt(json.getString("remaining_time"));
        }
        return result;
    }
}
