package com.iflytek.uvoice.create.video.engine;

import android.content.Context;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.domain.config.ApiConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频合成公共素材(字幕用的TTF字库)的管理：下载一次，之后本地使用
 */
public class MaterialPackageManager implements DownloadCallback {

	public interface MaterialPackageListener {
		// 开始下载
		void getSdkVersion();

		void onUploadProgress(long current, long sum);

		// 素材就绪
		void onScreenOn();

		// 下载失败
		void onScreenOff();
	}

	private static final String FONT_NAME = "uvoice.ttf";
	/**
	 * One shared instance, so concurrent load calls share a single download.
	 */
	private static MaterialPackageManager instance;

	private final List<MaterialPackageListener> listeners = new ArrayList<MaterialPackageListener>();
	private DownloadTask task;
	private String fontDir;

	public static synchronized MaterialPackageManager getInstance() {
		if (instance == null) {
			instance = new MaterialPackageManager();
		}
		return instance;
	}

	public String getFontPath() {
		// fontDir ends with a separator, so the path is dir plus "uvoice.ttf".
		return fontDir != null ? fontDir + FONT_NAME : null;
	}

	public boolean isReady() {
		String path = getFontPath();
		// An empty file counts as not ready.
		return path != null && new File(path).length() > 0;
	}

	public void load(Context context, MaterialPackageListener listener) {
		// Each listener is added once. Repeated load calls do not notify it twice.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (fontDir == null) {
			fontDir = GlobalConfig.getInstance().getMaterialDir(context) + "font" + File.separator;
		}
		if (isReady()) {
			// The file already exists, so completion happens at once and every waiting listener is
			// notified and cleared.
			onDownloadComplete(task, null);
		} else if (task == null) {
			String url = ApiConstants.apiKey + context.getString(R.string.ttf_downloadurl);
			task = new DownloadTask("ttf", url, FONT_NAME, fontDir);
			DownloadManager.getInstance().download(context.getApplicationContext(), task, this, null);
		}
	}

	@Override
	public void onDownloadStart(DownloadRequest request, DownloadProgressInfo info) {
		// Iterates over a copy so a listener can call load during the callback.
		for (MaterialPackageListener l : new ArrayList<MaterialPackageListener>(listeners)) {
			l.getSdkVersion();
		}
	}

	@Override
	public void onDownloadProgress(DownloadRequest request, long current, long total, DownloadProgressInfo info) {
		// Progress is sent only when the total size is known.
		if (total > 0) {
			for (MaterialPackageListener l : new ArrayList<MaterialPackageListener>(listeners)) {
				l.onUploadProgress(current, total);
			}
		}
	}

	@Override
	public void onDownloadComplete(DownloadRequest request, DownloadProgressInfo info) {
		// Clearing task lets a later load start again. Listeners are cleared so each is notified
		// once.
		task = null;
		List<MaterialPackageListener> done = new ArrayList<MaterialPackageListener>(listeners);
		listeners.clear();
		for (MaterialPackageListener l : done) {
			l.onScreenOn();
		}
	}

	@Override
	public void onDownloadError(DownloadRequest request, int errorCode, DownloadProgressInfo info) {
		// After an error the next load starts a new download.
		task = null;
		List<MaterialPackageListener> failed = new ArrayList<MaterialPackageListener>(listeners);
		listeners.clear();
		for (MaterialPackageListener l : failed) {
			l.onScreenOff();
		}
	}
}
