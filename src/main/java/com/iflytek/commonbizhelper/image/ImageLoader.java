package com.iflytek.commonbizhelper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.HashUtil;
import com.iflytek.commonbizhelper.cropimage.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in drawee/image views: http(s) urls (kept in the image cache directory), files, content and
 * resource ids. Decoding runs on worker threads; the view gets the bitmap on the main looper if it still asks
 * for that uri (kept in the view's R.id.ic__uri tag). Decoded bitmaps stay in a memory cache.
 */
public class ImageLoader {
	private static final int MAX_SIZE = 1024;

	private static Context appContext;
	private static LruCache<String, Bitmap> memoryCache;
	private static ExecutorService executor;
	private static Handler mainHandler;

	public static synchronized void init(Context context) {
		if (appContext != null) {
			return;
		}
		appContext = context.getApplicationContext();
		memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		executor = Executors.newFixedThreadPool(3, r -> {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		});
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static void displayImage(ImageView view, String url) {
		show(view, url);
	}

	public static void display(ImageView view, String url) {
		show(view, url);
	}

	public static void loadImage(ImageView view, String url) {
		show(view, url);
	}

	public static void load(ImageView view, String url) {
		show(view, url);
	}

	public static void loadLocalImage(ImageView view, String path) {
		show(view, path != null ? Uri.fromFile(new File(path)).toString() : null);
	}

	public static void loadImageRes(ImageView view, int resId) {
		show(view, "res:///" + resId);
	}

	public static void loadRaw(ImageView view, int resId) {
		show(view, "res:///" + resId);
	}

	public static void loadRawResource(ImageView view, int resId) {
		show(view, "res:///" + resId);
	}

	public static int getMemoryCacheSize() {
		return memoryCache != null ? memoryCache.size() : 0;
	}

	public static void clearMemoryCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	private static void show(final ImageView view, String url) {
		if (view == null) {
			return;
		}
		final Uri uri = url != null && url.length() > 0 ? Uri.parse(url) : null;
		view.setTag(R.id.ic__uri, uri);
		if (uri == null) {
			return;
		}
		init(view.getContext());
		final String key = uri.toString();
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(() -> {
			final Bitmap bitmap = decode(uri);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(key, bitmap);
			mainHandler.post(() -> {
				if (uri.equals(view.getTag(R.id.ic__uri))) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	private static Bitmap decode(Uri uri) {
		String scheme = uri.getScheme();
		try {
			if ("http".equals(scheme) || "https".equals(scheme)) {
				File file = new File(GlobalConfig.getInstance().getImageCachePath(), HashUtil.md5(uri.toString()));
				if (!file.exists()) {
					fetch(uri.toString(), file);
				}
				return BitmapUtils.decodeSampledFile(file.getPath(), MAX_SIZE, MAX_SIZE);
			}
			if ("res".equals(scheme)) {
				try (InputStream in = appContext.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))) {
					return BitmapFactory.decodeStream(in);
				}
			}
			if ("content".equals(scheme) || "android.resource".equals(scheme)) {
				try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
					return BitmapFactory.decodeStream(in);
				}
			}
			return BitmapUtils.decodeSampledFile(uri.getPath(), MAX_SIZE, MAX_SIZE);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static void fetch(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		File temp = new File(file.getPath() + ".tmp");
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
		}
	}
}
