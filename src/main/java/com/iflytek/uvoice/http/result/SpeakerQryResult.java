/*
 * Carries the single speaker returned by a speaker query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.net.BaseResponse;

public class SpeakerQryResult extends BaseResponse{
	
	public Speaker speaker;
	
}
