/*
 * Holds a paged video price list and tells whether that list is free.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.net.PagedResponse;

import java.util.List;

public class Video_price_listResult extends PagedResponse {
	
	public List<VideoPrice> videoPrices;
	
	/**
	 * Marked not to be deserialized. It returns the number of prices, or 0 when the list is null.
	 */
	@Override
	@JSONField(deserialize=false)
	public int size(){
		return videoPrices!=null?videoPrices.size():0;
	}
	//免费
	public boolean isFree() {
		// Free only when exactly one price exists and its real_amount is 0. Two prices that are
		// both 0 still give false.
		return (size()==1 && videoPrices.get(0).real_amount==0);
	}
}
