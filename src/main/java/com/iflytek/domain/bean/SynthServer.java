/*
 * Describes a synthesis server with an id, name, URL, description and the list of speaker numbers
 * it serves, all parsed from a fastjson object. hasSpeakerNo checks membership in that list. It
 * goes through speakerSsize, so a missing list counts as empty.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SynthServer implements Serializable {
    public String id;
    public String name;
    public ArrayList<String> speaker_nos;
    public String url;
    public String desc;

    public SynthServer(JSONObject obj) {
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("name")) {
            name = obj.getString("name");
        }
        if (obj.containsKey("url")) {
            url = obj.getString("url");
        }
        if (obj.containsKey("desc")) {
            desc = obj.getString("desc");
        }
        if (obj.containsKey("speaker_nos")) {
            // speaker_nos is fetched as a string and parsed again as a JSON array; when the key is
            // absent or parsing yields null, the list stays null. Each element is cast to String,
            // so a non-string element, such as a bare number, throws ClassCastException.
            JSONArray jsonArray = JSONArray.parseArray(obj.getString("speaker_nos"));
            if (jsonArray != null) {
                speaker_nos = new ArrayList<>();
                Iterator iterator = jsonArray.iterator();
                while (iterator.hasNext()) {
                    speaker_nos.add((String) iterator.next());
                }
            }
        }
    }

    public boolean hasSpeakerNo(String speaker_no){
        // Returns false for a null or empty list and for a null or empty speaker_no; otherwise it
        // does a linear scan with equals.
        if(speakerSsize() > 0 && !StringUtils.isEmpty(speaker_no)){
            for(String no : speaker_nos){
                if(speaker_no.equals(no)){
                    return true;
                }
            }
        }
        return false;
    }

    public int speakerSsize(){
        // Treats a null list as size 0 so callers need no null check.
        return speaker_nos != null ? speaker_nos.size() : 0;
    }
}
