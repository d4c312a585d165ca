/*
 * Describes one background music track parsed from a fastjson object, with fade timings and
 * percentages converted from strings to numbers, and checks whether its audio is already stored in
 * the local music directory.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberUtils;

import java.io.File;
import java.io.Serializable;

public class BgMusic implements Serializable {

    /**
     * Marker id for the no-music choice; getMusicId turns it into null.
     */
    public static final String MUSICID_NOMUSIC = "-1";

    public String music_id;
    public String music_name;
    public String audio_url;
    public String audio_duration;
    public String img_url;
    public String used_times;

    public long head_fade_down_duration;
    public long end_fade_down_duration;
    public int head_fade_start_percent;
    public int bgmusic_fade_dest_percent;
    public String ext_field;

    public String mFilePath;

    public BgMusic() {
    }

    public BgMusic(JSONObject root){

        if(root.containsKey("music_id")) {
            music_id = root.getString("music_id");
        }

        if(root.containsKey("music_name")) {
            music_name = root.getString("music_name");
        }

        if(root.containsKey("audio_url")) {
            audio_url = root.getString("audio_url");
        }

        if(root.containsKey("audio_duration")) {
            audio_duration = root.getString("audio_duration");
        }

        if(root.containsKey("img_url")) {
            img_url = root.getString("img_url");
        }

        if(root.containsKey("used_times")) {
            used_times = root.getString("used_times");
        }

        // The four fade values arrive as strings and are converted through NumberUtils; a missing
        // key leaves the field at 0.
        if(root.containsKey("head_fade_down_duration")) {
            String duration = root.getString("head_fade_down_duration");
            head_fade_down_duration = NumberUtils.parseLong(duration);
        }

        if(root.containsKey("end_fade_down_duration")) {
            String duration = root.getString("end_fade_down_duration");
            end_fade_down_duration = NumberUtils.parseLong(duration);
        }

        if(root.containsKey("head_fade_start_percent")) {
            String percent = root.getString("head_fade_start_percent");
            head_fade_start_percent = NumberUtils.parseInt(percent);
        }

        if(root.containsKey("bgmusic_fade_dest_percent")) {
            String percent = root.getString("bgmusic_fade_dest_percent");
            bgmusic_fade_dest_percent = NumberUtils.parseInt(percent);
        }

        if (root.containsKey("ext_field")) {
            ext_field = root.getString("ext_field");
        }
    }

    /**
     * Returns null when music_id equals "-1", so that marker and an absent id look the same to
     * callers; any other value is returned as is.
     */
    public String getMusicId() {
    	if(MUSICID_NOMUSIC.equals(music_id)) {
    		return null;
    	}
    	return music_id;
    }

    /**
     * The file name is the hash of music_name followed by audio_url, appended straight onto the
     * music directory without a separator, so that directory string must end with one. Only an
     * existing file of at least one byte counts as downloaded.
     */
    public boolean isDownload() {
        String fileName = HashUtil.hash(music_name + audio_url);
        String filePath = GlobalConfig.getInstance().getMusicDir();
        File file = new File(filePath + fileName);
        if(file.exists() && file.length() > 0)
            return true;
        return false;
    }
}
