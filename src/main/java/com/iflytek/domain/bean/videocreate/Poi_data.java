/*
 * Builds a name-to-position map: for each requested name present as a key in the JSON object, its
 * value is parsed into a Poi holding position, size, angle and scale. Names missing from the JSON
 * are skipped, and a null or empty name list leaves the map empty.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Poi_data implements Serializable {

    public static class Poi implements Serializable{
        public int x;
        public int y;
        public int width;
        public int height;
        public double angle;
        public double scale;
    }

    public Map<String, Poi> poiMap = new HashMap<> ();

    public Poi_data(List<String> names, JSONObject jsonObject) {
        if (null != names && !names.isEmpty()) {
            for (String name : names) {
                if (jsonObject.containsKey(name)) {
                    Poi poi = JSON.parseObject(jsonObject.getString(name), Poi.class);
                    poiMap.put(name, poi);
                }
            }
        }
    }
}
