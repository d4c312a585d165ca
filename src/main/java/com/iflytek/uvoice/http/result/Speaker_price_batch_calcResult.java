/*
 * Carries the speaker prices from a batch price calculation.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class Speaker_price_batch_calcResult extends BaseResponse{
	public ArrayList<SpeakerPrice> speakerPrices;
	
	/**
	 * Counts the prices, returning 0 when the list is null.
	 */
	public int size(){
		return speakerPrices!=null?speakerPrices.size():0;
	}
}
