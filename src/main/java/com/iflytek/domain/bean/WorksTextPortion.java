/*
 * Holds one segment of a work's text, with its speaker, audio URL and audio duration, built from a
 * fastjson JSONObject whose keys are copied when present. Static helpers work on the inline
 * bracket tags: [sdN] is removed by regex, and six fixed [ddN]/[pN] tags are either removed or
 * rewritten as second labels. Works uses filterText for its display text.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作品文本分段的合成数据
 */
public class WorksTextPortion implements Serializable {
	public int portion_index;
	public String speaker_no;
	public String text_content;
	public String audio_url;
	public long audio_duration;
	
	//[sdN]停顿标签的正则
	public final static String PAUSE_SD_REX = "\\[sd([0-9]+)\\]";
	
	public WorksTextPortion(){
		super();
	}
	
	public WorksTextPortion(JSONObject jsonObj) {
		if(jsonObj.containsKey("portion_index")){
			portion_index = NumberUtils.toInt(jsonObj.getString("portion_index"));
		}
		if(jsonObj.containsKey("speaker_no")){
			speaker_no = jsonObj.getString("speaker_no");
		}
		if(jsonObj.containsKey("text_content")){
			text_content = jsonObj.getString("text_content");
		}
		if(jsonObj.containsKey("audio_url")){
			audio_url = jsonObj.getString("audio_url");
		}
		if(jsonObj.containsKey("audio_duration")){
			audio_duration = NumberUtils.toLong(jsonObj.getString("audio_duration"));
		}
	}
	
	public int textLength() {
		return text_content != null ? text_content.length() : 0;
	}
	
	/**过滤所有[]标签**/
	public static String filterText(String text) {
		// Removes [sdN] first, then only the six exact dd/p values listed. For example,
		// "a[sd12]b[p500]c" gives "abc", but "[dd300]" is left in place.
		text = filterText(text, PAUSE_SD_REX);
		text = text.replace("[dd500]", "");
		text = text.replace("[dd1000]", "");
		text = text.replace("[dd2000]", "");
		text = text.replace("[p500]", "");
		text = text.replace("[p1000]", "");
		text = text.replace("[p2000]", "");
		return text;
	}
	
	public static String filterText(String text, String rex) {
		// Compiles the pattern on every call. rex is a regular expression, not literal text.
		Pattern pat = Pattern.compile(rex);
		Matcher mat = pat.matcher(text);
		text = mat.replaceAll("");
		return text;
	}
	
	/**
	 * Rewrites the three fixed dd tags as second labels. For example, "[dd1000]" becomes "[1秒]".
	 */
	public static String replaceDDToSec(String text){
		text = text.replace("[dd500]", "[0.5秒]");
		text = text.replace("[dd1000]", "[1秒]");
		text = text.replace("[dd2000]", "[2秒]");
		return text;
	}
	
	public static String replacePToSec(String text){
		text = text.replace("[p500]", "[0.5秒]");
		text = text.replace("[p1000]", "[1秒]");
		text = text.replace("[p2000]", "[2秒]");
		return text;
	}
	
	/**
	 * Null or empty content is returned unchanged, so filterText never receives null.
	 */
	public String getDisplayText_content() {
		if (StringUtils.isEmpty(text_content)) {
			return text_content;
		} else {
			return filterText(text_content);
		}
	}
	
}
