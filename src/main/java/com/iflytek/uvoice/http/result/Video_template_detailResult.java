/*
 * Carries a single video template returned by a template detail query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.net.BaseResponse;

public class Video_template_detailResult extends BaseResponse{
	
	public VideoTemplate template;
	
}
