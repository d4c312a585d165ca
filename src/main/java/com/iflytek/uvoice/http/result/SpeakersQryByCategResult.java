/*
 * Accumulates the speakers of a category across pages. hasMore compares the count held with
 * total_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class SpeakersQryByCategResult extends BaseResponse{
	
	public int total_count;
	public ArrayList<Speaker> speakers;
	
	public int mCurPageIndex;
	
	/**
	 * list must not be null. Its items are appended after earlier pages, and the list is created
	 * on first use.
	 */
	public void addList(ArrayList<Speaker> list){
		if(null== speakers){
			speakers = new ArrayList<Speaker>();
		}
		speakers.addAll(list);
	}
	
	public int size(){
		return speakers!=null?speakers.size():0;
	}
	
	public boolean hasMore(){
		return size()< total_count;
	}

}
