/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here). */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_EMPTY_UTTERANCE = 20009;
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
	public static final int ERROR_FILE_ACCESS = 20010;
}
