/*
 * Adds to the base response parser a helper that copies paging numbers from a JSON object into a
 * PagedResponse.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

/**
 * 分页解析类
 */

public class PageInfoParser extends ResponseParser {
    /**
     * Each of the six keys is copied only when present, so absent keys keep the destination's
     * existing values, and a null json changes nothing. Values are read as strings and converted
     * with NumberUtils.parseInt.
     */
    protected void parsePageInfo(PagedResponse dest, JSONObject json) {
        if(json != null){
            if (json.containsKey("page_number")) {
                dest.page_number = NumberUtils.parseInt(json.getString("page_number"));
            }

            if (json.containsKey("next_page_number")) {
                dest.next_page_number = NumberUtils.parseInt(json.getString("next_page_number"));
            }

            if (json.containsKey("previous_page_number")) {
                dest.previous_page_number = NumberUtils.parseInt(json.getString("previous_page_number"));
            }

            if (json.containsKey("last_page_number")) {
                dest.last_page_number = NumberUtils.parseInt(json.getString("last_page_number"));
            }

            if (json.containsKey("page_size")) {
                dest.page_size = NumberUtils.parseInt(json.getString("page_size"));
            }

            if (json.containsKey("total_count")) {
                dest.total_count = NumberUtils.parseInt(json.getString("total_count"));
            }
        }
    }
}
