/*
 * Accumulates video templates across pages, tracking the server's total in total_works_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class VideoTemplateListResult extends BaseResponse{
	
	public int total_works_count;
	public ArrayList<VideoTemplate> templates;
	
	public int mCurIndex;
	
	/**
	 * Appends templates to the held list, creating it on the first call. list must not be null.
	 */
	public void addWorksList(ArrayList<VideoTemplate> list){
		if(null==templates){
			templates = new ArrayList<>();
		}
		templates.addAll(list);
	}
	
	public boolean isEmpty() {
		return templateSize()<=0;
	}
	
	public int templateSize(){
		return templates!=null?templates.size():0;
	}
	
	/**
	 * True while fewer templates are held than total_works_count, so a total of 0 always gives
	 * false.
	 */
	public boolean hasMore(){
		return templateSize()< total_works_count;
	}

}
