/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here). */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
	public static final String TTS_RES_PATH = "tts_res_path";

	public enum RESOURCE_TYPE {
		assets, path
	}

	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return (type == RESOURCE_TYPE.assets ? "fo|" : "fp|") + path;
	}
}
