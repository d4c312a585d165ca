/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here):
   keeps the utility the app creates once, without which no synthesizer initializes. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null && params != null && params.contains("appid=")) {
			utility = new SpeechUtility(params);
		}
		return utility;
	}

	public static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
