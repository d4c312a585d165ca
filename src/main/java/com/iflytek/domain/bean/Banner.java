/*
 * Holds one banner's display strings, media addresses and extra field, filled either by hand
 * through the empty constructor or from a fastjson object.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Banner implements Serializable {

    /**
     * Integer codes for banner kinds; banner_type is stored as a string, so nothing in this class
     * compares it with these codes.
     */
    public static final int TYPE_H5 = 1;
    public static final int TYPE_WORKS = 2;
    public static final int TYPE_ANCHOR = 3;

    public String banner_id;
    public String banner_name;
    public String banner_title;
    public String banner_text;
    public String banner_type;
    public String img_url;
    public String audio_url;
    public String mv_url;
    public String link_url;
    public String ext_field;

    public Banner() {
    }

    /**
     * Copies each of the ten keys that root contains into the field of the same name, in any
     * order; a missing key leaves its field null, and root must be non-null since containsKey is
     * called on it directly.
     */
    public Banner(JSONObject root) {
        if (root.containsKey("banner_id")) {
            banner_id = root.getString("banner_id");
        }
        if (root.containsKey("banner_name")) {
            banner_name = root.getString("banner_name");
        }
        if(root.containsKey("banner_type")) {
            banner_type = root.getString("banner_type");
        }
        if (root.containsKey("banner_title")) {
            banner_title = root.getString("banner_title");
        }
        if(root.containsKey("banner_text")) {
            banner_text = root.getString("banner_text");
        }
        if(root.containsKey("img_url")) {
            img_url = root.getString("img_url");
        }
        if(root.containsKey("audio_url")) {
            audio_url = root.getString("audio_url");
        }
        if(root.containsKey("mv_url")) {
            mv_url = root.getString("mv_url");
        }
        if (root.containsKey("link_url")) {
            link_url = root.getString("link_url");
        }
        if (root.containsKey("ext_field")) {
            ext_field = root.getString("ext_field");
        }
    }

}
