/*
 * Builds a speaker price record from a fastjson object, copying each key only when it is present,
 * so absent keys keep Java defaults: null for strings and 0 for numbers. Numeric keys are read as
 * strings and parsed with NumberUtils. The two amount getters return values passed through
 * PayOrder.getYuan rather than the raw stored strings.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class SpeakerPrice implements Serializable {
    public String id;
    public String speaker_id;
    public String source_amount;
    public String real_amount;
    public int min_num;
    public int max_num;
    public long start_at;
    public long end_at;
    public String sort;
    public String desc_info;

    /**
     * obj must be non-null because containsKey is called on it before any field is set. A key
     * present with a JSON null value stores null through getString.
     */
    public SpeakerPrice(JSONObject obj){
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("speaker_id")) {
            speaker_id = obj.getString("speaker_id");
        }
        if (obj.containsKey("source_amount")) {
            source_amount = obj.getString("source_amount");
        }
        if (obj.containsKey("real_amount")) {
            real_amount = obj.getString("real_amount");
        }
        if (obj.containsKey("min_num")) {
            min_num = NumberUtils.toInt(obj.getString("min_num"));
        }
        if (obj.containsKey("max_num")) {
            max_num = NumberUtils.toInt(obj.getString("max_num"));
        }
        if (obj.containsKey("start_at")) {
            start_at = NumberUtils.toLong(obj.getString("start_at"));
        }
        if (obj.containsKey("end_at")) {
            end_at = NumberUtils.toLong(obj.getString("end_at"));
        }
        if (obj.containsKey("sort")) {
            sort = obj.getString("sort");
        }
        if (obj.containsKey("desc_info")) {
            desc_info = obj.getString("desc_info");
        }
    }

    /**
     * Returns PayOrder.getYuan applied to real_amount, so code that reads the public field
     * directly gets the raw string instead.
     */
    public String getReal_amount(){
        return PayOrder.getYuan(real_amount);
    }

    /**
     * Same as getReal_amount but for source_amount; the field itself keeps the string exactly as
     * parsed.
     */
    public String getSource_amount(){
        return PayOrder.getYuan(source_amount);
    }
}
