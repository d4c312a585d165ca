/*
 * Carries the settings of one speech synthesis request: speaker, text, rate, volume and background
 * music, plus an output URL, local paths and an engine type that are set separately. The copy
 * constructor duplicates only the request settings. isSame compares six of the fields with
 * null-safe equality to tell whether two requests match. Static members hold rate bounds and three
 * sets of bracketed pause markers.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SynthInfo implements Serializable{
    public String bgmusic_no;
    public String speaking_text;
    public String speaker_no;
    public String speaking_rate;
    public String speaking_volumn;
    public String bgmusic_name;
    public String speaker_name;
    public String speaker_img_url;
    public String speaker_mscname;

    public String outputUrl;
    public String ttsResPath;           //语音合成时的TTS路径
    public String cacheFilePath;       //合成本地存储路径
    public String cacheMixPath;        //整条混音本地存储路径
    public String cacheOutPutPath;

    public String engineType;

    public String mBgMusic_path;

    public static final int RATE_0 = 0;

    /**
     * These rate bounds are mutable statics, so an assignment anywhere changes them for every
     * instance.
     */
    public static int RATE__500 = -200;
    public static int RATE_500 = 200;
    public static int RATE_MSC_MIN = 30;
    public static int RATE_MSC_MAX = 70;

    /**
     * Three parallel sets of bracketed pause markers, each named for two-second, one-second and
     * half-second lengths.
     */
    public static final String P_TWOSECD="[p2000]";
    public static final String P_SECD="[p1000]";
    public static final String P_HALFSECD="[p500]";

    public static final String DD_TWOSECD="[dd2000]";
    public static final String DD_SECD="[dd1000]";
    public static final String DD_HALFSECD="[dd500]";

    public static final String TEXT_TWOSECD="[2秒]";
    public static final String TEXT_SECD="[1秒]";
    public static final String TEXT_HALFSECD="[0.5秒]";

    public SynthInfo(){

    }

    /**
     * Copies only the nine request fields. outputUrl, the TTS and cache paths, engineType and
     * mBgMusic_path stay null in the copy, so isSame(copy) is true only when the source's
     * mBgMusic_path is also null.
     */
    public SynthInfo(SynthInfo synthInfo){
        speaker_no = synthInfo.speaker_no;
        speaking_text = synthInfo.speaking_text;
        bgmusic_no = synthInfo.bgmusic_no;
        speaking_rate = synthInfo.speaking_rate;
        speaking_volumn = synthInfo.speaking_volumn;
        bgmusic_name = synthInfo.bgmusic_name;
        speaker_name = synthInfo.speaker_name;
        speaker_img_url = synthInfo.speaker_img_url;
        speaker_mscname = synthInfo.speaker_mscname;
    }

    /**
     * Each field counts as equal when both values are null or both hold equal strings.
     * speaker_name, bgmusic_name, speaker_img_url and speaker_mscname are not compared, so two
     * requests that differ only in display names are the same.
     */
    public boolean isSame(SynthInfo synthInfo){
        if(synthInfo == null){
            return false;
        }
        boolean same_speaker_no = (speaker_no != null && speaker_no.equals(synthInfo.speaker_no)) || (speaker_no==null && synthInfo.speaker_no==null);
        boolean same_speaking_text = (speaking_text != null && speaking_text.equals(synthInfo.speaking_text)) || (speaking_text==null && synthInfo.speaking_text==null);
        boolean same_speaker_rate = (speaking_rate != null && speaking_rate.equals(synthInfo.speaking_rate)) || (speaking_rate==null && synthInfo.speaking_rate==null);
        boolean same_bgmusic_no = (bgmusic_no != null && bgmusic_no.equals(synthInfo.bgmusic_no)) || (bgmusic_no==null && synthInfo.bgmusic_no==null);
        boolean same_bgmusic_path = (mBgMusic_path != null && mBgMusic_path.equals(synthInfo.mBgMusic_path)) || (mBgMusic_path==null && synthInfo.mBgMusic_path==null);
        boolean same_volume = (speaking_volumn != null && speaking_volumn.equals(synthInfo.speaking_volumn)) || (speaking_volumn==null && synthInfo.speaking_volumn==null);
        return same_speaker_no && same_speaking_text && same_speaker_rate && same_bgmusic_no && same_bgmusic_path && same_volume;
    }
}
