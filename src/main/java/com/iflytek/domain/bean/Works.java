/*
 * Holds one text-and-audio work, such as an audiobook (works_type "2"), built from a fastjson
 * JSONObject whose keys are copied only when present. Nested arrays become lists of SpeakerSimple,
 * Label and WorksTextPortion, each built from its own JSON object. The class reports type 1 and
 * maps the BaseWorks getters onto its fields. getDisplayWorksText hands the text to
 * WorksTextPortion.filterText to strip pause tags before display.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class Works extends BaseWorks {
	
	/**
	 * Compared by callers against works_type, which is kept as a string.
	 */
	public static final String AUDIO_BOOKS_WORKTYPE = "2";
	
	public String works_id;    //主键
	public String works_name;  //作品名称
	public String works_type;  //作品类型，2:有声书
	public String works_text;  //文本
	
	public String audio_url;   //合成音文件地址
	public String audio_duration;  //合成音时长
	public String img_url;   //图片地址
	public String category_id;  //分类ID
	public String category_name;    //分类名称
	
	public String pop_level;    //星级
	public String used_times;   //使用次数
	
	/**
	 * Numeric copy of used_times; it stays 0 when the key is absent or empty.
	 */
	public int used_times_int;
	
	public String bgmusic_no;   //背景音编号
	public String bgmusic_name; //背景音名称
	public String bgmusic_audio_url;  //背景音地址
	
	public String speaker_no;   //发音人编号
	public String speaker_name; //发音人名称
	public String speaker_type; //发音人类型
	public String speaker_language;//发音人语言
	public String speaker_style;   //发音人风格
	public String speaker_specialty; //发音人特长
	public String speaker_img_url;  //发音人图像
	
	public String has_multi_speaker;//是否包含多发音人：0不包含；1包含
	public ArrayList<SpeakerSimple> speaker_group;  //此作品使用的发音人列表
	
	
	//扩展字段
	public String ext_field;
	//标签
	public ArrayList<Label> labels;
	//合成参数
	public ArrayList<WorksTextPortion> works_text_portion;
	
	public Works() {
		super();
	}

	/**
	 * jsonObj must be non-null. Each nested array loop casts every element to JSONObject, so a
	 * non-object element throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public Works(JSONObject jsonObj) {
		if(jsonObj.containsKey("works_id")){
			works_id = jsonObj.getString("works_id");
		}
		if(jsonObj.containsKey("works_name")){
			works_name = jsonObj.getString("works_name");
		}
		if(jsonObj.containsKey("works_type")){
			works_type = jsonObj.getString("works_type");
		}
		if(jsonObj.containsKey("works_text")){
			works_text = jsonObj.getString("works_text");
		}
		if(jsonObj.containsKey("audio_url")){
			audio_url = jsonObj.getString("audio_url");
		}
		if(jsonObj.containsKey("audio_duration")){
			audio_duration = jsonObj.getString("audio_duration");
		}
		if(jsonObj.containsKey("img_url")){
			img_url = jsonObj.getString("img_url");
		}
		if(jsonObj.containsKey("category_id")){
			category_id = jsonObj.getString("category_id");
		}
		if(jsonObj.containsKey("category_name")){
			category_name = jsonObj.getString("category_name");
		}
		if(jsonObj.containsKey("pop_level")){
			pop_level = jsonObj.getString("pop_level");
		}
		if(jsonObj.containsKey("used_times")){
			used_times = jsonObj.getString("used_times");
			if(StringUtils.isNotEmpty(used_times))
			{
				used_times_int = NumberUtils.toInt(used_times);
			}
		}
		if(jsonObj.containsKey("bgmusic_no")){
			bgmusic_no = jsonObj.getString("bgmusic_no");
		}
		if(jsonObj.containsKey("bgmusic_name")){
			bgmusic_name = jsonObj.getString("bgmusic_name");
		}
		if(jsonObj.containsKey("bgmusic_audio_url")){
			bgmusic_audio_url = jsonObj.getString("bgmusic_audio_url");
		}
		if(jsonObj.containsKey("speaker_no")){
			speaker_no = jsonObj.getString("speaker_no");
		}
		if(jsonObj.containsKey("speaker_name")){
			speaker_name = jsonObj.getString("speaker_name");
		}
		if(jsonObj.containsKey("speaker_type")){
			speaker_type = jsonObj.getString("speaker_type");
		}
		if(jsonObj.containsKey("speaker_language")){
			speaker_language = jsonObj.getString("speaker_language");
		}
		if(jsonObj.containsKey("speaker_style")){
			speaker_style = jsonObj.getString("speaker_style");
		}
		if(jsonObj.containsKey("speaker_specialty")){
			speaker_specialty = jsonObj.getString("speaker_specialty");
		}
		if(jsonObj.containsKey("speaker_img_url")){
			speaker_img_url = jsonObj.getString("speaker_img_url");
		}
		if(jsonObj.containsKey("has_multi_speaker")){
			has_multi_speaker = jsonObj.getString("has_multi_speaker"); 
		}
		if(jsonObj.containsKey("speaker_group")){
			// Re-parsed from its text form, so the value may be a real array or a string holding
			// one; a null parse result leaves speaker_group null.
			JSONArray speakerGroupArr = JSONArray.parseArray(jsonObj.getString("speaker_group"));
			if(null!=speakerGroupArr)
			{
				speaker_group = new ArrayList<SpeakerSimple>();
				for(JSONObject spaekerObj:(Iterable<JSONObject>) (Iterable) speakerGroupArr){
					SpeakerSimple speakerSimple = new SpeakerSimple(spaekerObj);
					speaker_group.add(speakerSimple);
				}
			} 
		}
		if(jsonObj.containsKey("ext_field")){
			ext_field = jsonObj.getString("ext_field");
		}
		if(jsonObj.containsKey("labels")){
			// This class reads the key "labels", while VideoTemplate reads "label".
			JSONArray labelsArr = jsonObj.getJSONArray("labels");
			if(null!=labelsArr)
			{
				labels = new ArrayList<Label>();
				for(JSONObject labelObj:(Iterable<JSONObject>) (Iterable) labelsArr){
					Label label = new Label(labelObj);
					labels.add(label);
				}
			}
		}
		if(jsonObj.containsKey("works_text_portion")){
			// Segments are added in array order; portion_index is stored on each segment but not
			// used for sorting here.
			JSONArray worksTexReArr = JSONArray.parseArray(jsonObj.getString("works_text_portion"));
			if(null!=worksTexReArr)
			{
				works_text_portion = new ArrayList<WorksTextPortion>();
				for(JSONObject texPorObj:(Iterable<JSONObject>) (Iterable) worksTexReArr){
					WorksTextPortion texPor = new WorksTextPortion(texPorObj);
					works_text_portion.add(texPor);
				}
			}
		}
		
	}
	
	@Override
	public String getWorksName() {
		return works_name;
	}
	
	@Override
	public int getType() {
		// Type code 1, where VideoWorks uses 3.
		return 1;
	}
	
	@Override
	public String getWorksId() {
		return works_id;
	}
	
	@Override
	public String getAudioUrl() {
		return audio_url;
	}
	
	@Override
	public String getWorksText() {
		return works_text;
	}
	
	/**
	 * Stores the given list reference itself, so later changes to that list show through
	 * getTextPortion.
	 */
	public void setTextPortion(ArrayList<WorksTextPortion> text_protion){
		works_text_portion=text_protion;
	}
	
	@Override
	public ArrayList<WorksTextPortion> getTextPortion() {
		return works_text_portion;
	}
	
	@Override
	public String getImgUrl() {
		return img_url;
	}
	
	@Override
	public String getBgMusicNo() {
		return bgmusic_no;
	}
	
	@Override
	public String getBgMusicName() {
		return bgmusic_name;
	}
	
	@Override
	public String getBgMusicAudioUrl() {
		return bgmusic_audio_url;
	}
	
	@Override
	public String getSpeakerNo() {
		return speaker_no;
	}
	
	@Override
	public String getSpeakerName() {
		return speaker_name;
	}
	
	@Override
	public String getSpeakerImgUrl() {
		return speaker_img_url;
	}
	
	@Override
	public boolean hasMultiSpeaker() {
		// Only the exact string "1" counts; null, "0" or any other value gives false.
		return "1".equals(has_multi_speaker);
	}
	
	/**
	 * Returns 0 when labels was never filled.
	 */
	public int labelSize() {
		if (labels != null) {
			return labels.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public int textPortionSize() {
		if (works_text_portion != null) {
			return works_text_portion.size();
		} else {
			return 0;
		}
		
	}
	
	@Override
	public int speakerSimpleSize() {
		if (speaker_group != null) {
			return speaker_group.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public ArrayList<SpeakerSimple> getSpeaker_group() {
		return speaker_group;
	}
	
	@Override
	 public String getDisplayWorksText() {
		 // Null or empty text is returned unchanged, because filterText would hand null to
		 // Pattern.matcher and throw NullPointerException.
		 if (StringUtils.isEmpty(works_text)) {
			 return works_text;
		 } else {
			 return WorksTextPortion.filterText(works_text);
		 }
	}
}
