/*
 * Voice speaker read from JSON, including its offline synthesis code, its labels and a price list
 * parsed out of ext_field. Offline use is checked in two steps. isOfflineSpeaker tests using_mode,
 * and isOfflineValid matches speaker_code against a list of downloaded speaker names.
 * getOffLineSpeakers reads a name list from a string array resource. The JSON constructor does not
 * set the calc_ amounts or realPrices. The amount getters turn those cents into yuan, and
 * virSpeakerFree scans realPrices.
 */
package com.iflytek.domain.bean;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.ResourceIds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发音人
 */
public class Speaker implements Serializable {
    public static final int USINGMODE_ONLINE = 0;//在线合成
    public static final int USINGMODE_OFFLINE = 1;//离线合成
    /**
     * Stays 0, meaning online, when the key is absent.
     */
    public int using_mode;//合成类型
    
    public String speaker_no;
    public String category_id;
    public String speaker_name;
    
    public static final int SPEAKERTYPE_VIRTUAL = 1;
    public static final int SPEAKERTYPE_REAL = 2;
    public int speaker_type;
    
    public String speaker_gender;//性别
    public String img_url;//封面
    public String audio_url;//样音地址
    public String mv_url;
    public String speaker_language;//语言
    public String speaker_style;//发音人类型
    public String speaker_specialty;//发音人特色
    public String default_rate;//默认语速
    public String default_volume;//默认音量
    public String speaker_desc;//发音人描述
    public String price_desc;//价格描述
    public String used_times;//发音人使用次数
    /**
     * Parsed copy of used_times, set only together with it. It stays 0 when the key is missing.
     */
    public int used_times_int;//发音人使用次数
    public String pop_level;//受欢迎度
    /**
     * Stays null unless ext_field parses as an array.
     */
    public ArrayList<SpeakerPrice> realAnchorPrices;//自然人主播价格
    public String ext_field;//扩展字段（真实主播价格规则）
    public String shop_mobile_url;//主播商品URL
    public String shop_pc_url;//主播商品PC_URL
    public String shop_product_id;//主播商品ID
    public String speaker_code;//发音人编码 用于离线合成功能
    public ArrayList<Label> labels;//发音人标签
    public int speaker_locked;// 锁定状态
    /**
     * Not set anywhere in this class, so it defaults to false.
     */
    public boolean hasRequest;//是否请求过真实主播价格
    
    public String calc_real_amount;//计算后实付金额
    public String calc_source_amount;//原价
    public String number_desc_info;//优惠提示描述
    public ArrayList<SpeakerPrice> realPrices;
    
    /**
     * Gives 0 for both a null and an empty list, which virSpeakerFree relies on.
     */
    public int realPriceSize() {
        return realPrices != null ? realPrices.size() : 0;
    }
    
    public int realAnchorPriceSize() {
        return realAnchorPrices != null ? realAnchorPrices.size() : 0;
    }
    
    /**
     * Each key is copied only when present, so absent ones leave null strings, zeros and null
     * lists.
     */
    public Speaker(JSONObject jsonObject) {
        if (jsonObject.containsKey("speaker_no"))
            this.speaker_no = jsonObject.getString("speaker_no");
        if (jsonObject.containsKey("category_id"))
            this.category_id = jsonObject.getString("category_id");
        if (jsonObject.containsKey("speaker_name"))
            this.speaker_name = jsonObject.getString("speaker_name");
        if (jsonObject.containsKey("speaker_type"))
            this.speaker_type = (NumberUtils.parseInt(jsonObject.getString("speaker_type")));
        if (jsonObject.containsKey("speaker_gender"))
            this.speaker_gender = jsonObject.getString("speaker_gender");
        if (jsonObject.containsKey("img_url"))
            this.img_url = jsonObject.getString("img_url");
        if (jsonObject.containsKey("audio_url"))
            this.audio_url = jsonObject.getString("audio_url");
        if (jsonObject.containsKey("mv_url"))
            this.mv_url = jsonObject.getString("mv_url");
        if (jsonObject.containsKey("speaker_language"))
            this.speaker_language = jsonObject.getString("speaker_language");
        if (jsonObject.containsKey("speaker_style"))
            this.speaker_style = jsonObject.getString("speaker_style");
        if (jsonObject.containsKey("speaker_specialty"))
            this.speaker_specialty = jsonObject.getString("speaker_specialty");
        if (jsonObject.containsKey("default_rate"))
            this.default_rate = jsonObject.getString("default_rate");
        if (jsonObject.containsKey("default_volume"))
            this.default_volume = jsonObject.getString("default_volume");
        if (jsonObject.containsKey("speaker_desc"))
            this.speaker_desc = jsonObject.getString("speaker_desc");
        if (jsonObject.containsKey("price_desc"))
            this.price_desc = jsonObject.getString("price_desc");
        if (jsonObject.containsKey("used_times")) {
            this.used_times = jsonObject.getString("used_times");
            used_times_int = NumberUtils.parseInt(used_times);
            
        }
        if (jsonObject.containsKey("pop_level"))
            this.pop_level = jsonObject.getString("pop_level");
        if (jsonObject.containsKey("ext_field")) {
            // The raw text is kept even when it also parses into realAnchorPrices.
            this.ext_field = jsonObject.getString("ext_field");
            // ext_field may hold a price array; parse failures are ignored
            try {
                // A value that does not parse as an array throws, and the catch below swallows it,
                // leaving realAnchorPrices null.
                JSONArray jsonArray = jsonObject.getJSONArray("ext_field");
                if (jsonArray != null) {
                    // The list is created before the loop. If a later element fails the cast, the
                    // entries already added stay, and the list is only partly filled.
                    realAnchorPrices = new ArrayList<>();
                    for (Object any : jsonArray) {
                        realAnchorPrices.add(new SpeakerPrice((JSONObject) any));
                    }
                }
            } catch (Exception e) {
            }
            
        }
        if (jsonObject.containsKey("shop_mobile_url"))
            this.shop_mobile_url = jsonObject.getString("shop_mobile_url");
        if (jsonObject.containsKey("shop_pc_url"))
            this.shop_pc_url = jsonObject.getString("shop_pc_url");
        if (jsonObject.containsKey("shop_product_id"))
            this.shop_product_id = jsonObject.getString("shop_product_id");
        if (jsonObject.containsKey("speaker_code"))
            this.speaker_code = jsonObject.getString("speaker_code");
        if (jsonObject.containsKey("speaker_locked"))
            this.speaker_locked = (NumberUtils.parseInt(jsonObject.getString("speaker_locked")));
        if (jsonObject.containsKey("using_mode"))
            this.using_mode = (NumberUtils.parseInt(jsonObject.getString("using_mode")));
        if (jsonObject.containsKey("labels")) {
            // Every element must be a JSON object. The cast is not caught here, so any other
            // element makes the constructor throw.
            JSONArray jsonArray = jsonObject.getJSONArray("labels");
            if (jsonArray != null) {
                labels = new ArrayList<>();
                for (Object any : jsonArray) {
                    labels.add(new Label((JSONObject) any));
                }
            }
        }
    }
    
    public Speaker(){
        super();
    }
    
    /**
     * Gives yuan text of the computed cents, so "3200" gives "32". It returns null until a caller
     * sets the field.
     */
    public String getCalc_real_amount() {
        return PayOrder.getYuan(calc_real_amount);
    }
    
    public String getCalc_source_amount() {
        return PayOrder.getYuan(calc_source_amount);
    }
    
    /**
     * Reads the tts_speakers string array from the app resources, so the Context must carry those
     * resources.
     */
    public static String[] getOffLineSpeakers(Context context) {
        Resources res = context.getResources();
        String[] speakers = res.getStringArray(ResourceIds.SpeakerResourceIds.tts_speakers);
        return speakers;
    }
    
    public boolean isOfflineSpeaker() {
        return USINGMODE_OFFLINE == using_mode;
    }
    
    /**
     * Needs an exact, case-sensitive match of speaker_code against a list entry. With code "c1"
     * and list {"c0","c1"} it returns true. A null or empty list, or an empty code, gives false,
     * and null entries simply never match.
     */
    public boolean isOfflineValid(String[] downLoadedSpeakers) {
        if (downLoadedSpeakers != null && downLoadedSpeakers.length > 0 && !StringUtils.isEmpty(speaker_code)) {
            for (String any : downLoadedSpeakers) {
                if (speaker_code.equals(any)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 虚拟主播免费：存在实付金额不大于0的价格即为免费
     */
    public boolean virSpeakerFree() {
        // The size check also covers a null list. With prices "990" then "0" it returns true at
        // the second entry; with all prices positive it returns false.
        if (realPriceSize() > 0) {
            for (SpeakerPrice any : realPrices) {
                int real_price = NumberUtils.parseInt(any.real_amount);
                if (0 >= real_price) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
