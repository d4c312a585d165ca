/*
 * Parses one material entry from a fastjson object along one of two paths chosen by isBgMusic, and
 * maps string type names to the TYPE_ codes.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class Material implements Serializable {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_TTS = 3;
	public String id;
	public int type;
	public String source;
	public String edit_ref;
	public int position;

	/**
	 * The background path parses type as a number and stores edit_ref unchanged; the other path
	 * maps type through getType, prefixes edit_ref with url and also reads position.
	 */
	public Material(JSONObject root, boolean isBgMusic, String url) {
		if(isBgMusic == true){
			if(root.containsKey("type")) {
				this.type = NumberUtils.parseInt(root.getString("type"));
			}
			if(root.containsKey("source")) {
				this.source = root.getString("source");
			}
			if(root.containsKey("edit_ref")) {
				this.edit_ref = root.getString("edit_ref");
			}
		}else{
			if(root.containsKey("")) {
				this.id = root.getString("");
			}
			if(root.containsKey("type")) {
				this.type = getType(root.getString("type"));
			}
			if(root.containsKey("")) {
				this.source = root.getString("");
			}
			if(root.containsKey("edit_ref")) {
				this.edit_ref = root.getString("edit_ref");
				this.edit_ref = url + this.edit_ref;
			}

			if(root.containsKey("position")) {
				this.position = root.getIntValue("position");
			}
		}


	}

	/**
	 * "image" gives TYPE_IMAGE and a value matching neither check gives 0; TYPE_TEXT is never
	 * returned.
	 */
	public static int getType(String type) {
		int nType = 0;
		if("".equals(type)) {
			nType = TYPE_TTS;
		} else if("image".equals(type)) {
			nType = TYPE_IMAGE;
		}
		return nType;
	}

}
