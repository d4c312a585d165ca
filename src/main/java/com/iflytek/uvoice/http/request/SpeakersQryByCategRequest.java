/*
 * Requests a page of speakers in one category via speakers_qry_by_category. It sends the speaker
 * type, the category id and a fixed qry_offline_speaker value along with PagedRequest's paging
 * values. Replies use SpeakersQryByCategResult and SpeakersQryByCategParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakersQryByCategParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

/**
 * 根据分类查询播主
 */
public class SpeakersQryByCategRequest extends PagedRequest {
	public SpeakersQryByCategRequest(HttpResponseListener listener, String type, String categoryId, int pageIndex, int pageSize, boolean needTotalCount) {
		super(listener, "speakers_qry_by_category", pageIndex, pageSize, needTotalCount, speakersCategoryParams(type, categoryId));
	}

	/**
	 * Static because it runs inside the super call; the type argument goes out as speaker_type.
	 */
	private static FormParams speakersCategoryParams(String type, String categoryId) {
		FormParams pairs = new FormParams();
		pairs.add("speaker_type", type);
		pairs.add("category_id", categoryId);
		// qry_offline_speaker is always 1 here, and callers cannot change it through this class.
		pairs.add("qry_offline_speaker", 1);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new SpeakersQryByCategResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakersQryByCategParser();
	}

}
