/*
 * Accumulates text templates for a prog across pages. hasMore reports whether fewer than
 * total_count are held.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class TextSamplesQryByProgResult extends BaseResponse{
	
	public int total_count;
	public ArrayList<TextTemplate> textTemplates = new ArrayList<>();
	
	/**
	 * Left out of JSON deserialization, so only client code sets it.
	 */
	@JSONField(deserialize=false)
	public int mCurIndex;
	
	/**
	 * list must not be null. Its items are appended after any held templates.
	 */
	public void addTextSampleList(ArrayList<TextTemplate> list){
		if(null==textTemplates){
			textTemplates = new ArrayList<>();
		}
		textTemplates.addAll(list);
	}
	
	public boolean isEmpty() {
		return size()<=0;
	}
	
	public int size(){
		return textTemplates!=null?textTemplates.size():0;
	}
	
	/**
	 * For example, 10 held with a total_count of 10 gives false.
	 */
	public boolean hasMore(){
		return size()< total_count;
	}

}
