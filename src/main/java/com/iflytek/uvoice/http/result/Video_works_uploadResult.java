package com.iflytek.uvoice.http.result;

import com.iflytek.domain.net.BaseResponse;

/**
 * Result of a video works upload; adds only video_url to the base response fields.
 */
public class Video_works_uploadResult extends BaseResponse {
	public String video_url;
}
