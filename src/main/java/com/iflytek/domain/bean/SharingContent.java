/*
 * Share payload read from JSON. It holds the target to share to, the kind of content, and the
 * title, text and link to show. The int fields are compared against the MODEL_ and TYPE_
 * constants. The empty constructor lets callers build one by hand.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 分享内容
 */
public class SharingContent implements Serializable {
    public static final int TYPE_SAMPLE = 1;
    public static final int TYPE_WORKS = 2;
    public static final int TYPE_REALANCHOR = 3;
    public static final int TYPE_VIRTUALANCHOR = 4;
    public static final int TYPE_RECOMMENDSFRIENDS = 5;//推荐成功分享
    public static final int TYPE_VIDEOTEMP = 6;//视频模板
    public static final int TYPE_VIDEOWORKS = 7;//视频作品
    
    public static final int MODEL_WXFDS = 1;
    public static final int MODEL_WXCIRCLE = 2;
    public static final int MODEL_QQ = 3;
    public static final int MODEL_QZONE = 4;
    public static final int MODEL_WB = 5;
    
    /**
     * Values match the MODEL_ constants. It is 0 when the key is missing, which matches none of
     * them.
     */
    public int sharing_model;//分享模式(1微信好友，2微信朋友圈，3QQ，4QZone，5微博)
    /**
     * Values match the TYPE_ constants; for example, 7 is TYPE_VIDEOWORKS.
     */
    public int content_type;//分享内容（1样音，2作品，3自然人主播，4虚拟主播，5推荐成功，6视频模板，7视频作品）
    public String title;//分享标题
    public String text;//分享内容
    public String link_url;//分享链接
    public String ext_field;
    
    /**
     * Only keys that are present are copied. Both ints are parsed from the string form of the JSON
     * value.
     */
    public SharingContent(JSONObject jsonObject) {
        if (jsonObject.containsKey("sharing_model"))
            this.sharing_model = (NumberUtils.parseInt(jsonObject.getString("sharing_model")));
        if (jsonObject.containsKey("content_type"))
            this.content_type = (NumberUtils.parseInt(jsonObject.getString("content_type")));
        if (jsonObject.containsKey("title"))
            this.title = jsonObject.getString("title");
        if (jsonObject.containsKey("text"))
            this.text = jsonObject.getString("text");
        if (jsonObject.containsKey("link_url"))
            this.link_url = jsonObject.getString("link_url");
        if (jsonObject.containsKey("ext_field"))
            this.ext_field = jsonObject.getString("ext_field");
    }
    
    public SharingContent() {
    }
   
}
