package com.iflytek.commonbizhelper.download;

public class DownloadErrorMessages {
	/**
	 * Codes start at 1; DownloadTask uses 0 for no error.
	 */
	public static final int ERROR_URL = 1;
	public static final int ERROR_NETWORK = 2;
	public static final int ERROR_HTTP = 3;
	public static final int ERROR_FILE = 4;

	/**
	 * Any other code gets the unknown-error text.
	 */
	public static String getMessage(int errorCode) {
		switch (errorCode) {
			case ERROR_URL:
				return "下载地址无效";
			case ERROR_NETWORK:
				return "网络异常";
			case ERROR_HTTP:
				return "服务器文件不存在";
			case ERROR_FILE:
				return "文件保存失败";
			default:
				return "未知错误";
		}
	}
}
