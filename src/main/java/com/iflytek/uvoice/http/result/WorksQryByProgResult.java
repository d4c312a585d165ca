/*
 * Accumulates the works of a prog across pages, along with banners. Only works count toward
 * paging.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class WorksQryByProgResult extends BaseResponse{
	
	public int total_works_count;
	public ArrayList<Works> works;
	public ArrayList<Banner> banners;

	public int mCurIndex;
	
	/**
	 * list must not be null. Banners are left untouched.
	 */
	public void addWorksList(ArrayList<Works> list){
		if(null==works){
			works = new ArrayList<>();
		}
		works.addAll(list);
	}
	
	/**
	 * Empty only when both works and banners are absent, so banners alone make the result
	 * non-empty.
	 */
	public boolean isEmpty() {
		return worksSize()<=0 && bannerSize()<=0;
	}
	
	public int bannerSize(){
		return banners!=null?banners.size():0;
	}
	public int worksSize(){
		return works!=null?works.size():0;
	}
	
	/**
	 * Ignores banners, so 5 works and 3 banners against a total of 8 still give true.
	 */
	public boolean hasMore(){
		return worksSize()< total_works_count;
	}

}
