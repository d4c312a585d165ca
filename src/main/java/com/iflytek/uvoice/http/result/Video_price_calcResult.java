/*
 * Carries two integer prices from a video price calculation, one in each field.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.net.BaseResponse;

public class Video_price_calcResult extends BaseResponse{
	public int idle;// 常规
	public int immediately;// 加急
}
