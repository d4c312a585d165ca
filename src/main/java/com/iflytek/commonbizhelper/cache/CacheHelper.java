package com.iflytek.commonbizhelper.cache;

import com.iflytek.commonbizhelper.BizCacheHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;

/** The in-memory caches of this module (decoded images, lyric rows); the disk caches are directories of GlobalConfig. */
public class CacheHelper {

	public static long getCacheSize() {
		// Counts only the image memory cache; lyric rows are not measured.
		return ImageLoader.getMemoryCacheSize();
	}

	public static void clearCache() {
		ImageLoader.clearMemoryCache();
		BizCacheHelper.clear();
	}
}
