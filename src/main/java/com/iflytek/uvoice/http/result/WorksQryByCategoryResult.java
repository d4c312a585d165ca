/*
 * Accumulates the works of a category across pages. hasMore compares worksSize with
 * total_works_count.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class WorksQryByCategoryResult extends BaseResponse{
	public int total_works_count;
	public ArrayList<Works> works = new ArrayList<>();

	/**
	 * Excluded from JSON deserialization, so only client code sets it.
	 */
	@JSONField(deserialize=false)
	public int mCurIndex;
	
	/**
	 * list must not be null. Its items are appended after earlier pages.
	 */
	public void addWorksList(ArrayList<Works> list){
		if(null==works){
			works = new ArrayList<>();
		}
		works.addAll(list);
	}
	
	/**
	 * True when the works list is null or empty.
	 */
	public boolean isEmpty() {
		return worksSize()<=0;
	}
	
	public int worksSize(){
		return works!=null?works.size():0;
	}
	
	public boolean hasMore(){
		return worksSize()< total_works_count;
	}

}
