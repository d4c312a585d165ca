/*
 * Holds the categories of a prog query and can group them by each category's prog_name.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryQryByProgResult extends BaseResponse{

	public ArrayList<Category> categories = new ArrayList<>();
	
	public int categorySize(){
		return categories!=null?categories.size():0;
	}
	/**
	 * Groups categories by prog_name, keeping both the first-seen order of names and the order
	 * within each group. It returns null, not an empty map, when there are no categories.
	 */
	public Map<String, List<Category>> getCategoryMap(){
		LinkedHashMap<String, List<Category>> map = null;
		if(categorySize()>0){
			map = new LinkedHashMap<>();
			for(Category one: categories){
				// Null entries are skipped. For example, prog names A, B, A give A with the first
				// and third entries, then B with the second.
				if(one!=null){
					if(map.containsKey(one.prog_name)){
						map.get(one.prog_name).add(one);
					}else{
						List<Category> list = new ArrayList<>();
						list.add(one);
						map.put(one.prog_name,list);
					}
				}
			}
		}
		return map;
	}
}
