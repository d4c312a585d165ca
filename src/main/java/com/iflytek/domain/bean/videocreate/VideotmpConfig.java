/*
 * Reads a video template's main JSON configuration into public fields: version, renderer, output
 * size and frame rate, duration, subtitle styling, the position-data file name and a list of
 * materials. Each field is set only when its key is present, so absent keys leave null or zero.
 * Materials are built by type: type 2 becomes an ImageMaterial, and type 3 becomes a TextMaterial
 * that is kept only if it has replaceable entries; other types are dropped. The path argument is
 * passed on to each material, and the constants name the config, video, dubbing and subtitle text
 * files.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频模板配置对应的实体
 */

public class VideotmpConfig implements Serializable {

    public static final String CONFIG_FILENAME = "config.txt";
    public static final String VIDEO_FILENAME = "video.txt";
    public static final String DUBBING_FILENAME = "dubbing.txt";
    public static final String SUBTITLE_FILENAME = "subtitle.txt";
    public String version;
    public String renderer;
    public int output_width;
    public int output_height;
    public float output_fps;
    public int duration;
    public String subtilte_font_size;
    public String subtilte_font_color;
    public String subtitlecolor;
    public String poi_data_file;

    public List<Material> materials;

    public VideotmpConfig(String content, String path){
        JSONObject jsonObject = JSONObject.parseObject (content);
        // If the content does not parse to an object, every field keeps its default.
        if (null == jsonObject) {
            return;
        }
        //版本号
        if (jsonObject.containsKey ("version")) {
            this.version = jsonObject.getString ("version");
        }
        if (jsonObject.containsKey ("renderer")) {
            this.renderer = jsonObject.getString ("renderer");
        }
        if (jsonObject.containsKey ("output_width")) {
            this.output_width = NumberUtils.parseInt (jsonObject.getString ("output_width"));
        }
        if (jsonObject.containsKey ("output_height")) {
            this.output_height = NumberUtils.parseInt (jsonObject.getString ("output_height"));
        }
        if (jsonObject.containsKey ("output_fps")) {
            this.output_fps = jsonObject.getFloat ("output_fps");
        }
        if (jsonObject.containsKey ("duration")) {
            this.duration = NumberUtils.parseInt (jsonObject.getString ("duration"));
        }
        if (jsonObject.containsKey ("subtilte_font_size")) {
            this.subtilte_font_size = jsonObject.getString ("subtilte_font_size");
        }
        if (jsonObject.containsKey ("subtilte_font_color")) {
            this.subtilte_font_color = jsonObject.getString ("subtilte_font_color");
        }
        if (jsonObject.containsKey ("subtitlecolor")) {
            this.subtitlecolor = jsonObject.getString ("subtitlecolor");
        }
        if (jsonObject.containsKey ("poi_data_file")) {
            this.poi_data_file = jsonObject.getString ("poi_data_file");
        }
        if (jsonObject.containsKey ("materials")) {
            // If the materials value does not parse to an array, the constructor returns here and
            // materials stays null; materialSize() then reports 0.
            JSONArray array = JSONArray.parseArray (jsonObject.getString ("materials"));
            if (null == array) {
                return;
            }
            materials = new ArrayList<>();
            // Every array element is treated as a JSONObject through the raw cast.
            for (JSONObject jo : (Iterable<JSONObject>) (Iterable) array) {
                // Elements without a "type" key are skipped.
                if (jo.containsKey ("type")) {
                    int type = Material.getType(jo.getString("type"));
                    if (type == 2) {
                        materials.add (new ImageMaterial (jo, false, path));
                    } else if (type == 3) {
                        TextMaterial textMaterial = new TextMaterial(jo, false, path);
                        // A text material is kept only when its replaceable array is non-null and
                        // non-empty.
                        if (null != textMaterial.replaceable && textMaterial.replaceable.length > 0) {
                            materials.add (textMaterial);
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats a null material list as empty.
     */
    public int materialSize() {
        return materials != null ? materials.size() : 0;
    }
}
