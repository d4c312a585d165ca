/*
 * Polls a video work's detail until it reports synthesis success with a non-empty video URL, then
 * hands the response to onSuccess. The query count is unbounded, but the expiry time passed to the
 * constructor goes to the base class.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

public class WorksSynthesisTask extends ExportTask {

	public String workId;
	public WorksSynthesisTask(String workId, long transferExpireTime) {
		this.workId = workId;
		
		super.setMaxQueryTimes(Integer.MAX_VALUE);
		super.setExpireTime(transferExpireTime);
	}
	
	@Override
	public SignedMultipartRequest createRequest() {
		return new VideoWorksDetailRequest(this, workId);
	}
	
	@Override
	public boolean handleResult(BaseResponse response) {
		VideoWorksDetailResult result = (VideoWorksDetailResult)response;
		
		// Without both the success status and a video URL, the raw synth_status and
		// synth_duration_left are forwarded to onStatusChanged for the listener to interpret.
		// Returning false keeps polling.
		boolean success = (result != null && result.works != null && result.works.isSynthSuccess() && StringUtils.isNotEmpty(result.works.getVidioUrl()));
		if (success) {
			if (listener != null)
				listener.onSuccess(result, this);
		}
		else {
			if (listener != null && result != null && result.works != null) {
				listener.onStatusChanged(result.works.synth_status, result.works.synth_duration_left, this);
			}
		}
		return success;
	}

}
