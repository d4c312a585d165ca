/*
 * Accumulates background music pages for one category. add and addList append each response's
 * items, and hasMore compares what is held against the server's total_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class Bgmusics_qry_by_categResult extends BaseResponse{
	
	public int total_count;
	public ArrayList<BgMusic> bgmusics;
	
	public int mCurIndex;
	
	public void add(BgMusic bgm){
		if(null!=bgm){
			if(null== bgmusics){
				bgmusics = new ArrayList<BgMusic>();
			}
			bgmusics.add(bgm);
		}
	}
	
	/**
	 * Null or empty lists are ignored, so bgmusics stays null until real items arrive.
	 */
	public void addList(ArrayList<BgMusic> list){
		if(null!=list && !list.isEmpty()){
			if(null== bgmusics){
				bgmusics = new ArrayList<BgMusic>();
			}
			bgmusics.addAll(list);
		}
	}
	
	public int size(){
		return bgmusics!=null?bgmusics.size():0;
	}
	
	/**
	 * For example, 20 held with a total_count of 45 gives true, and nothing held with a positive
	 * total also gives true.
	 */
	public boolean hasMore(){
		return size()< total_count;
	}

}
