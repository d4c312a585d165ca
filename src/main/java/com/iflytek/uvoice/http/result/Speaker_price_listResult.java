/*
 * Holds a paged speaker price list. From it, the class works out whether any tier is free and the
 * text allowance of the last free tier.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class Speaker_price_listResult extends PagedResponse{
	
	public ArrayList<SpeakerPrice> speakerPrices;
	
	/**
	 * Overrides PagedResponse's size with the number of prices.
	 */
	@Override
	public int size(){
		return speakerPrices!=null?speakerPrices.size():0;
	}
	
	/**
	 * Returns true as soon as any price has a real_amount whose sign is zero or negative.
	 */
	public boolean free(){
		if(size()>0){
			for(SpeakerPrice price: speakerPrices){
				if(NumberUtils.sign(price.real_amount)<=0){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Scans from the end. With free tiers at indexes 0 and 1, it returns max_num of index 1, and
	 * it returns 0 when no tier is free.
	 */
	public int getFreeTextNum(){
		int size = size();
		if(size>0){
			for(int i=size-1;i>=0;i--){
				SpeakerPrice speakerPrice = speakerPrices.get(i);
				if(NumberUtils.sign(speakerPrice.real_amount)<=0){
					return speakerPrice.max_num;
				}
			}
			
		}
		return 0;
	}
	
}
