/*
 * Holds a category list that can grow by appended pages, with bounds-checked access by index.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class CategoryQryResult extends BaseResponse{
	
	public ArrayList<Category> categories;
	
	/**
	 * A null list is ignored, but an empty one still creates the backing list.
	 */
	public void addList(ArrayList<Category> list){
		if(null!=list){
			if(null== categories){
				categories = new ArrayList<Category>();
			}
			categories.addAll(list);
		}
	}
	
	/**
	 * Returns null instead of throwing for a negative or too-large index, or when the list is
	 * unset.
	 */
	public Category get(int index){
		if(categories!=null && index>=0 && index < categories.size()){
			return categories.get(index);
		}
		return null;
	}
	
	public int size(){
		return categories!=null? categories.size():0;
	}

}
