/*
 * Export task that polls one user work until its audio has been synthesised. The ExportTask base
 * calls createRequest to build each query and passes the response to handleResult. A true return
 * reports success. The query limit is raised to Integer.MAX_VALUE, so the number of queries
 * practically never ends the polling.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.request.user.UserWorksSingleRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

public class UserWorksSynthesisTask extends ExportTask {

	public String workId;
	public UserWorksSynthesisTask(String workId) {
		this.workId = workId;
		
		super.setMaxQueryTimes(Integer.MAX_VALUE);
	}
	
	@Override
	public SignedMultipartRequest createRequest() {
		return new UserWorksSingleRequest(this, workId);
	}

	@Override
	public boolean handleResult(BaseResponse response) {
		User_works_qry_singleResult result = (User_works_qry_singleResult)response;
		// Success needs both a synthesis-complete status and a non-empty audio URL. A finished
		// status without a URL keeps polling.
		boolean success = ((result != null && result.user_works != null && result.user_works.synthSuccess() && StringUtils.isNotEmpty(result.user_works.audio_url)));
		
		if (success) {
			if (listener != null)
				listener.onSuccess(result, this);
		}
		else {
			// On a synthesis error the listener gets status 0 with the remaining time. Any other
			// non-null response reports progress and then status 2. A null response reports
			// nothing and returns false.
			if (result != null && result.user_works != null && result.user_works.synthError()) {
				listener.onStatusChanged(0, (long)result.remaining_time, this);
			}
			//百分比、进度回报
			else if (listener != null && result != null) {
				listener.onProgress(result.percent, result.remaining_time, this);
				listener.onStatusChanged(2, (long)result.remaining_time, this);
			}
		}
		return success;
	}
}
