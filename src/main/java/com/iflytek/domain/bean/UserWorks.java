/*
 * Represents one user-created audio work as the server returns it and adapts it to the BaseWorks
 * interface. The constructor copies each JSON key only when present and parses numeric keys from
 * their string form with NumberUtils. It also builds nested lists of SpeakerSimple, Label,
 * WorksTextPortion and SensitiveWord objects. The overridden getters expose these fields under
 * BaseWorks names, with getAnchorName and getDisplayWorksText deriving display strings. Synthesis
 * state lives in synth_stauts, which starts as SYNTH_STATUS_UNKOWN and is read by the
 * synthSuccess, synthError and synthIng checks. percent and toPercent are left at 0 here.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserWorks extends BaseWorks {
    public static final int FULL_PERCENT = 100;
    /**
     * Values for synth_stauts. UNKOWN is the starting value until the server sends the key, and it
     * makes all three status checks false.
     */
    public static final int SYNTH_STATUS_UNKOWN = -1;
    public static final int SYNTH_STATUS_ERROR = 0;
    public static final int SYNTH_STATUS_SUCCUESS = 1;
    public static final int SYNTH_STATUS_ING = 2;

    public String id;               //作品id
    public String works_name;       //作品名称
    public int works_type;          //作品类型
    public String user_id;          //用户id
    public String order_id;         //用户订单id
    public String works_text;       //作品文本内容
    public String audio_url;        //音频地址
    public String img_url;          //视频缩略图地址
    public long audio_size;         //音频文件大小
    public long audio_duration;     //时长
    public String category_id;      //视频或文档分类id
    public String category_name;    //视频分类name
    public String bgmusic_no;       //背景音乐编号
    public String bgmusic_name;     //背景音乐名称
    public String bgmusic_url;      //背景音乐url
    public String speaker_no;       //主播编号
    public String speaker_name;     //主播名称
    public String speaker_url;      //主播头像链接地址
    public int speaker_rate;        //语速
    public int speaker_volumn;      //音量
    public String has_multi_speaker;    //"1"为多人
    public ArrayList<SpeakerSimple> speaker_group;  //多人归属
    public int fee_status;          //费用结算状态
    public int export_status;       //作品导出状态（下载）
    public long create_at;          //创建时间
    public ArrayList<Label> labels;           //作品所带标签.
    public ArrayList<WorksTextPortion> works_text_portion;//作品文本拆分的文本块
    public int sensitive_exist;     //文本是否有敏感词
    public String sensitive_words;  //敏感词
    /**
     * Starts as an empty list so checkHighrisk and callers see an empty list, not null, when the
     * key is absent.
     */
    public List<SensitiveWord> sensitive_words_detail = new ArrayList<>();//敏感词详情(text,level)

    public int synth_stauts = SYNTH_STATUS_UNKOWN;//0失败，1合成成功，2合成中
    public int percent = 0; //1-100
    public int toPercent = 0;
    public boolean mSelectDelete;

    /**
     * obj must be non-null. Nested lists stay null when their key is absent or parses to null, and
     * each element is cast to JSONObject before its constructor runs.
     */
    public UserWorks(JSONObject obj){
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("works_name")) {
            works_name = obj.getString("works_name");
        }
        if (obj.containsKey("works_type")) {
            works_type = NumberUtils.toInt(obj.getString("works_type"));
        }
        if (obj.containsKey("user_id")) {
            user_id = obj.getString("user_id");
        }
        if (obj.containsKey("order_id")) {
            order_id = obj.getString("order_id");
        }
        if (obj.containsKey("works_text")) {
            works_text = obj.getString("works_text");
        }
        if (obj.containsKey("audio_url")) {
            audio_url = obj.getString("audio_url");
        }
        if (obj.containsKey("img_url")) {
            img_url = obj.getString("img_url");
        }
        // audio_size is filled from the key spelled "auido_size", so a response carrying only
        // "audio_size" leaves it 0.
        if (obj.containsKey("auido_size")) {
            audio_size = NumberUtils.toLong(obj.getString("auido_size"));
        }
        if (obj.containsKey("audio_duration")) {
            audio_duration = NumberUtils.toLong(obj.getString("audio_duration"));
        }
        if (obj.containsKey("category_id")) {
            category_id = obj.getString("category_id");
        }
        if (obj.containsKey("category_name")) {
            category_name = obj.getString("category_name");
        }
        if (obj.containsKey("bgmusic_no")) {
            bgmusic_no = obj.getString("bgmusic_no");
        }
        if (obj.containsKey("bgmusic_name")) {
            bgmusic_name = obj.getString("bgmusic_name");
        }
        if (obj.containsKey("bgmusic_url")) {
            bgmusic_url = obj.getString("bgmusic_url");
        }
        if (obj.containsKey("speaker_no")) {
            speaker_no = obj.getString("speaker_no");
        }
        if (obj.containsKey("speaker_name")) {
            speaker_name = obj.getString("speaker_name");
        }
        if (obj.containsKey("speaker_url")) {
            speaker_url = obj.getString("speaker_url");
        }
        if (obj.containsKey("speaker_rate")) {
            speaker_rate = NumberUtils.toInt(obj.getString("speaker_rate"));
        }
        if (obj.containsKey("speaker_volumn")) {
            speaker_volumn = NumberUtils.toInt(obj.getString("speaker_volumn"));
        }
        if (obj.containsKey("has_multi_speaker")) {
            has_multi_speaker = obj.getString("has_multi_speaker");
        }
        if (obj.containsKey("speaker_group")) {
            // speaker_group is fetched as a string and parsed again, which works whether the
            // server sends an array or its JSON text.
            JSONArray jsonArray = JSONArray.parseArray(obj.getString("speaker_group"));
            if(jsonArray!=null){
                speaker_group = new ArrayList<>();
                for(Object object:jsonArray){
                    speaker_group.add(new SpeakerSimple((JSONObject) object));
                }
            }
        }
        if (obj.containsKey("synth_stauts")) {
            synth_stauts = NumberUtils.toInt(obj.getString("synth_stauts"));
        }
        if (obj.containsKey("fee_status")) {
            fee_status = NumberUtils.toInt(obj.getString("fee_status"));
        }
        if (obj.containsKey("export_status")) {
            export_status = NumberUtils.toInt(obj.getString("export_status"));
        }
        if (obj.containsKey("create_at")) {
            create_at = NumberUtils.toLong(obj.getString("create_at"));
        }
        if (obj.containsKey("labels")) {
            // labels is read with getJSONArray directly instead of being reparsed from a string.
            JSONArray jsonArray = obj.getJSONArray("labels");
            if(jsonArray!=null){
                labels = new ArrayList<>();
                for(Object object:jsonArray){
                    labels.add(new Label((JSONObject) object));
                }
            }
        }
        if (obj.containsKey("works_text_portion")) {
            // Parsed from the string form like speaker_group, keeping the order of the text blocks
            // as sent.
            JSONArray jsonArray = JSONArray.parseArray(obj.getString("works_text_portion"));
            if(jsonArray!=null){
                works_text_portion = new ArrayList<>();
                for(Object object:jsonArray){
                    works_text_portion.add(new WorksTextPortion((JSONObject) object));
                }
            }
        }
        if (obj.containsKey("sensitive_exist")) {
            sensitive_exist = NumberUtils.toInt(obj.getString("sensitive_exist"));
        }
        if (obj.containsKey("sensitive_words")) {
            sensitive_words = obj.getString("sensitive_words");
        }
        if (obj.containsKey("sensitive_words_detail")) {
            // Round-trips the array through its JSON text so fastjson maps each entry onto
            // SensitiveWord. A key present with a null value keeps the initial empty list.
            JSONArray jsonArray = obj.getJSONArray("sensitive_words_detail");
            if (jsonArray != null) {
                sensitive_words_detail = JSON.parseArray(jsonArray.toJSONString(), SensitiveWord.class);
            }
        }
    }

    /**
     * Returns the text of the first level-1 word, but only when sensitive_exist is 1. Example:
     * sensitive_exist 1 with words [("a",2),("b",1)] returns "b". Any other case returns an empty
     * string rather than null.
     */
    public String checkHighrisk(){
        if(1==sensitive_exist && sensitive_words_detail != null && !sensitive_words_detail.isEmpty()){
            for(SensitiveWord word : sensitive_words_detail){
                if(1==word.level){
                    return word.text;
                }
            }
        }
        return "";
    }

    /**
     * Example: multi-speaker with group names "A" and "B" builds " A B", which trim turns into "A
     * B". A null speaker name is concatenated as the text "null".
     */
    public String getAnchorName(){
        String anchor = speaker_name;
        if(hasMultiSpeaker()){
            if(speakerSimpleSize() > 0){
                anchor = "";
                for(SpeakerSimple speaker : speaker_group){
                    anchor += " " + speaker.speaker_name;
                }
            }
        }
        // trim drops the leading space. When the group is empty or the work is single-speaker,
        // anchor is simply speaker_name, which may itself be null or empty.
        if(StringUtils.isNotEmpty(anchor)){
            anchor = anchor.trim();
        }else{
            anchor = speaker_name;
        }
        return anchor;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getWorksId() {
        return id;
    }

    @Override
    public String getWorksName() {
        return works_name;
    }

    @Override
    public String getWorksText() {
        return works_text;
    }

    @Override
    public String getDisplayWorksText() {
        // Null or empty text is returned unchanged, so filterText is only called with non-empty
        // input.
        return StringUtils.isEmpty(works_text) ? works_text : WorksTextPortion.filterText(works_text);
    }

    @Override
    public String getAudioUrl() {
        return audio_url;
    }

    @Override
    public String getImgUrl() {
        return img_url;
    }

    @Override
    public String getSpeakerName() {
        return speaker_name;
    }

    @Override
    public String getSpeakerNo() {
        return speaker_no;
    }

    /**
     * The speaker image comes from speaker_url.
     */
    @Override
    public String getSpeakerImgUrl() {
        return speaker_url;
    }

    @Override
    public int getSpeakerRate() {
        return speaker_rate;
    }

    @Override
    public String getBgMusicNo() {
        return bgmusic_no;
    }

    @Override
    public String getBgMusicAudioUrl() {
        return bgmusic_url;
    }

    @Override
    public String getBgMusicName() {
        return bgmusic_name;
    }

    @Override
    public boolean hasMultiSpeaker() {
        // Only the exact string "1" counts; null, "0" or any other value means a single speaker.
        return "1".equals(has_multi_speaker);
    }

    @Override
    public ArrayList<SpeakerSimple> getSpeaker_group() {
        return speaker_group;
    }

    @Override
    public ArrayList<WorksTextPortion> getTextPortion() {
        return works_text_portion;
    }

    @Override
    public int speakerSimpleSize() {
        // Counts a null group as 0, which lets getAnchorName iterate speaker_group only after this
        // check.
        return speaker_group != null ? speaker_group.size() : 0;
    }

    @Override
    public int textPortionSize() {
        return works_text_portion != null ? works_text_portion.size() : 0;
    }

    /**
     * Each check compares exactly, so any value outside the defined codes makes all three false.
     */
    public boolean synthSuccess(){
        return synth_stauts == SYNTH_STATUS_SUCCUESS;
    }

    public boolean synthError(){
        return synth_stauts == SYNTH_STATUS_ERROR;
    }

    public boolean synthIng(){
        return synth_stauts == SYNTH_STATUS_ING;
    }
}
