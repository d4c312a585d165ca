package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpResponseListener;

/**
 * 本地合成的作品支付后上报其音频，失败时由离线队列补报
 */
public class CacheTask extends OfflineQueryRequest {

	public CacheTask(HttpResponseListener listener, String worksId, String audioUrl, String size) {
		super(listener, worksId, audioUrl, size);
	}

	public String getId() {
		return worksId;
	}

	public String getUrl() {
		return audioUrl;
	}

	public String getSize() {
		// Returns the value passed in as size, which the request sends as audio_duration.
		return audioDuration;
	}
}
