/*
 * Parses a user's works list reply into a Qry_user_works_listResult. After fillResponse fills the
 * shared fields, the JSON body gives an optional total_count and a userWorksList array. Each array
 * element is wrapped in a UserWorks, in array order. The class extends PageInfoParser but does not
 * call parsePageInfo here.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 用户作品列表解析
 */
public class UserWorksListParser extends PageInfoParser {
    @Override
    public BaseResponse parseString(String content) throws IOException {
        Qry_user_works_listResult result = new Qry_user_works_listResult();
        fillResponse(result, content);
        if (StringUtils.isNotEmpty(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            if (json.containsKey("total_count"))
                result.total_count = json.getInteger("total_count");
            if(json.containsKey("userWorksList")){
                JSONArray jsonItems = json.getJSONArray("userWorksList");
                // A null array leaves userWorksList unset, while an empty array gives an empty
                // list, so callers can tell the two apart.
                if(jsonItems!=null){
                    result.userWorksList = new ArrayList<UserWorks>();
                    // Each element is cast to JSONObject through the raw Iterable, so an element
                    // that is not an object throws ClassCastException.
                    for(JSONObject item:(Iterable<JSONObject>) (Iterable) jsonItems){
                        UserWorks convert = new UserWorks(item);
                        result.userWorksList.add(convert);
                    }
                }
            }
        }
        return result;
    }
}
