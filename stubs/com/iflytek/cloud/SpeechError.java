/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here). */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code) {
		super("error " + code);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
