/*
 * Carries the speakers of a prog query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class SpeakersQryByProgResult extends BaseResponse {
	public ArrayList<Speaker> speakers = new ArrayList<>();

	/**
	 * The field is public and may be set to null, in which case this gives 0.
	 */
	public int speakerSize() {
		return speakers != null ? speakers.size() : 0;
	}

}
