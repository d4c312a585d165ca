/*
 * Carries the banner list of a banner query response.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class Banners_qryResult extends BaseResponse{

	public ArrayList<Banner> banners;
	
	/**
	 * Counts the banners, giving 0 when the list was never set.
	 */
	public int size(){
		return banners!=null?banners.size():0;
	}

}
