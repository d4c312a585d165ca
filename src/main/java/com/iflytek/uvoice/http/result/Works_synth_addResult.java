/*
 * Carries the temp_works_id returned when a synthesis job is added.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.net.BaseResponse;

public class Works_synth_addResult extends BaseResponse{
	public String temp_works_id;
}
