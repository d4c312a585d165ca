/*
 * Home page program entry read from JSON. getHomepageProgType maps the server's prog_type and
 * prog_type_sub pair onto the HOMEPAGE_PROGTYPE_ page codes, and any pair outside that mapping
 * gives -1.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 节目
 */
public class Prog implements Serializable {
    public static final int HOMEPAGE_PROGTYPE_BRANDWORKS = 1;//品牌内容
    public static final int HOMEPAGE_PROGTYPE_AUDIOSAMPLE = 2;//语音样音
    public static final int HOMEPAGE_PROGTYPE_BANNER = 49;//Banner展示
    public static final int HOMEPAGE_PROGTYPE_VIDEOTEMPLATE = 17;//视频模板
    public static final int HOMEPAGE_PROGTYPE_CATEGORY = 81;//分类展示
    public static final int HOMEPAGE_PROGTYPE_SPEAKER = 65;//最热主播展示
    
    public String prog_id;
    public String prog_name;
    public int prog_type;
    public int prog_type_sub;
    public String ext_field;
    /**
     * Neither constructor sets this field; callers assign it.
     */
    public int mType;//页面类型
    
    public Prog(JSONObject jsonObject) {
        if (jsonObject.containsKey("prog_id"))
            this.prog_id = jsonObject.getString("prog_id");
        if (jsonObject.containsKey("prog_name"))
            this.prog_name = jsonObject.getString("prog_name");
        if (jsonObject.containsKey("prog_type"))
            this.prog_type = (NumberUtils.parseInt(jsonObject.getString("prog_type")));
        if (jsonObject.containsKey("prog_type_sub"))
            this.prog_type_sub = (NumberUtils.parseInt(jsonObject.getString("prog_type_sub")));
        if (jsonObject.containsKey("ext_field"))
            this.ext_field = jsonObject.getString("ext_field");
    }
    
    public Prog() {
    }
    
    /**
     * Type 3 gives banner (49), 5 gives category (81), 4 gives speaker (65) and 1 gives video
     * template (17). Type 0 also needs prog_type_sub 1 for brand works or 2 for audio sample. Any
     * other pair, such as type 0 with sub 3, or type 2, falls through to -1.
     */
    public int getHomepageProgType() {
        if (3 == prog_type) {
            return HOMEPAGE_PROGTYPE_BANNER;
        } else if (5 == prog_type) {
            return HOMEPAGE_PROGTYPE_CATEGORY;
        } else if (0 == prog_type) {
            if (1 == prog_type_sub)
                return HOMEPAGE_PROGTYPE_BRANDWORKS;
            else if (2 == prog_type_sub)
                return HOMEPAGE_PROGTYPE_AUDIOSAMPLE;
        } else if (4 == prog_type) {
            return HOMEPAGE_PROGTYPE_SPEAKER;
        } else if (1 == prog_type) {
            return HOMEPAGE_PROGTYPE_VIDEOTEMPLATE;
        }
        return -1;
    }
    
    /**
     * Returns an empty string in place of null, so callers never get null here.
     */
    public String getProg_name() {
        return (prog_name == null) ? "" : prog_name;
    }
    
}
