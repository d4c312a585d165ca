/*
 * Carries one video works detail returned by the server.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.net.BaseResponse;

public class VideoWorksDetailResult extends BaseResponse{
	
	public VideoWorks works;
	
}
