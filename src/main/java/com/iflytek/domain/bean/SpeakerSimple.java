/*
 * Holds a speaker's number, name and image URL copied from a fastjson object; each key is read
 * only when present, so a missing key leaves its field null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SpeakerSimple implements Serializable {
    public String speaker_no;
    public String speaker_name;
    public String img_url;

    public SpeakerSimple(JSONObject object){
        if (object.containsKey("speaker_no")) {
            speaker_no = object.getString("speaker_no");
        }
        if (object.containsKey("speaker_name")) {
            speaker_name = object.getString("speaker_name");
        }
        if (object.containsKey("img_url")) {
            img_url = object.getString("img_url");
        }
    }
}
