/*
 * Accumulates a speaker's works page by page. hasMore reports whether total_count still exceeds
 * the number held.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class SpeakerWorksQryResult extends BaseResponse{
	public int total_count;
	 
	public ArrayList<Works> works;
	
	public int mCurPageIndex;
	
	public boolean hasMore(){
		return total_count>size();
	}
	
	/**
	 * list must not be null, since addAll is called on it directly. The backing list is created on
	 * the first call.
	 */
	public void addList(ArrayList<Works> list){
		if(null==works){
			works = new ArrayList<Works>();
		}
		works.addAll(list);
	}
	
	public int size(){
		return works!=null?works.size():0;
	}

}
