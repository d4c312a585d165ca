package com.iflytek.commonbizhelper.init;

import android.content.Context;

import com.iflytek.commonbizhelper.image.ImageLoader;

/** Sets up this module in a process that did not go through the application's start (e.g. a service process). */
public class CommonBizInitializer {

	public static void init(Context context) {
		// Repeated calls do nothing; ImageLoader keeps its first context.
		ImageLoader.init(context);
	}
}
