/*
 * Holds a work's id with its synthesized audio address and duration, all strings, set once through
 * the constructor.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class OfflineQryParm implements Serializable{
    public String works_id;//作品id
    public String audio_url;//合成地址
    public String audio_duration;//合成时长

    public OfflineQryParm(String works_id, String audio_url, String audio_duration) {
        this.works_id = works_id;
        this.audio_url = audio_url;
        this.audio_duration = audio_duration;
    }
}
