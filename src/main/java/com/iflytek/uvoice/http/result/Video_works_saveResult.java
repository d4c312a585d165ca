/*
 * Carries the works_id returned when video works are saved.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.net.BaseResponse;

public class Video_works_saveResult extends BaseResponse{
	public String works_id;
}
