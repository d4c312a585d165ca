/*
 * A disk-only cache for query results and lyric lines, with a static API like AppCache's but no
 * memory layer. init must run first: it sets up AppCache, takes AppCache's executor for writes,
 * and wipes this cache's disk contents, so entries last only until the next init. Writes are
 * queued as CacheWriteTask jobs on that shared pool, while getObject reads disk on the calling
 * thread.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.musicplayer.LyricLine;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.TextSamplesQryByProgResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class ResultCache {
	private final DiskCache diskCache;
	private static ResultCache instance;
	/**
	 * Never created here; init copies AppCache's pool into this field.
	 */
	private ExecutorService executor;

	private ResultCache(Context context) {
		// Opened under the plain package name, unlike the ".forever" name AppCache uses.
		diskCache = DiskCache.openInDir(context, context.getPackageName());
	}

	/**
	 * Unlike AppCache.getInstance, there is no lazy fallback: before init this throws, and the
	 * static helpers catch that and return false or null.
	 */
	private static final ResultCache getInstance() {
		if (instance == null)
			throw new NullPointerException("还没有调用初始化函数");
		return instance;
	}

	public static final void init(Context context) {
		if (instance == null) {
			// AppCache must exist first, because its executor is read two lines later.
			AppCache.init(context);
			instance = new ResultCache(context);
			instance.executor = AppCache.getInstance().executor;
		}
		// Runs on every init call, not just the first, so a repeated init also empties the disk
		// cache.
		clear();

	}

	public DiskCache getCache() {
		return diskCache;
	}

	public static final boolean put(final String key,
			final Serializable value) {
		return put(key, value, -1);
	}

	/**
	 * Returns true once the write is queued, not when it is stored.
	 */
	public static final boolean put(final String key,
			final Serializable value, int duration) {
		ResultCache resultCache;
		try {
			resultCache = getInstance();
			if (resultCache == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		DiskCache cache = resultCache.getCache();
		if (cache != null) {
			CacheWriteTask task = new CacheWriteTask(key, value, duration,
					cache);
			resultCache.executor.execute(task);
			return true;
		}
		return false;
	}

	public static final Object getObject(String key) {
		Object result = null;
		ResultCache resultCache;
		try {
			resultCache = getInstance();
			if (resultCache == null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		DiskCache cache = resultCache.getCache();
		if (cache != null) {
			result = cache.getObject(key);
		}
		return result;
	}

	public static final void clear() {
		// Calling clear before init does nothing, without throwing.
		if (instance == null)
			return;
		instance.diskCache.clear();
	}

	public static void saveSpeakerWorks(
			SpeakerWorksQryResult speakerWorksQryResult, String speakerId) {
		if (speakerWorksQryResult != null) {
			// For example, speaker id "42" gives the key "speakerworks_42".
			String key = String.format("speakerworks_%s", speakerId);
			ResultCache.put(key, speakerWorksQryResult);
		}
	}

	public static SpeakerWorksQryResult getSpeakerWorks(String speakerId) {
		Object object = ResultCache.getObject(String.format(
				"speakerworks_%s", speakerId));
		SpeakerWorksQryResult result = null;
		if (object != null && object instanceof SpeakerWorksQryResult) {
			result = (SpeakerWorksQryResult) object;
		}
		return result;
	}

	public static void saveCategoryList(CategoryQryResult categoryQryResult,
			String progId) {
		if (categoryQryResult != null) {
			String key = String.format("category_list_%s", progId);
			ResultCache.put(key, categoryQryResult);
		}
	}

	public static CategoryQryResult getCategoryList(String progId) {
		Object object = ResultCache.getObject(String.format(
				"category_list_%s", progId));
		CategoryQryResult result = null;
		if (object != null && object instanceof CategoryQryResult) {
			result = (CategoryQryResult) object;
		}
		return result;
	}

	public static void saveTextSamples(
			TextSamplesQryByProgResult textSamplesQryByProgResult,
			String progId) {
		if (textSamplesQryByProgResult != null) {
			String key = String.format("text_sample_result_%s", progId);
			ResultCache.put(key, textSamplesQryByProgResult);
		}
	}

	public static TextSamplesQryByProgResult getTextSamples(String progId) {
		Object object = ResultCache.getObject(String.format(
				"text_sample_result_%s", progId));
		TextSamplesQryByProgResult result = null;
		if (object != null && object instanceof TextSamplesQryByProgResult) {
			result = (TextSamplesQryByProgResult) object;
		}
		return result;
	}
	
	public static void saveLrc(ArrayList<LyricLine> lrc, String text){
		if(lrc!=null){
			// The whole text is the key suffix, so each distinct text gets its own lyric entry.
			String key = String.format("createlrc_%s", text);
			ResultCache.put(key, lrc);
		}
	}
	
	public static ArrayList<LyricLine> getLrc(String text){
		Object object = ResultCache.getObject(String.format(
				"createlrc_%s", text));
		ArrayList<LyricLine> result = null;
		// Any non-null value under this key is cast straight to the list type, with no instanceof
		// test as in the other getters.
		if(object != null){
			result = (ArrayList<LyricLine>) object;
		}
		return result;
	}
}
