package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs downloads on worker threads; callbacks come on the given handler, or the main looper when it is null. */
public class DownloadManager {
	private static DownloadManager instance;

	/**
	 * Copy-on-write so cancel can remove while iterating and workers can remove finished tasks at
	 * the same time.
	 */
	private final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "download");
		// Daemon threads do not keep the process alive for a running download.
		t.setDaemon(true);
		return t;
	});

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void start(Context context, DownloadRequest request, DownloadCallback callback, Handler handler) {
		// A task passed in is reused, and prepare clears its cancel flag. A plain request is
		// wrapped, and callbacks still get that request.
		DownloadTask task = request instanceof DownloadTask ? (DownloadTask) request : new DownloadTask(request);
		task.prepare(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
		tasks.add(task);
		executor.execute(task);
	}

	public void startDownload(Context context, DownloadRequest request, DownloadCallback callback, Handler handler) {
		start(context, request, callback, handler);
	}

	public void download(Context context, DownloadRequest request, DownloadCallback callback, Handler handler) {
		start(context, request, callback, handler);
	}

	public void cancel(DownloadRequest request) {
		for (DownloadTask task : tasks) {
			// Matches the task itself or the request it wraps, so either handle cancels it.
			if (task.isFor(request)) {
				task.cancel();
				tasks.remove(task);
			}
		}
	}

	public void cancelDownload(DownloadRequest request) {
		cancel(request);
	}

	void finished(DownloadTask task) {
		tasks.remove(task);
	}

	/**
	 * True while any task is started and not yet finished or cancelled.
	 */
	public boolean isRunning() {
		return !tasks.isEmpty();
	}

	public boolean isReady() {
		return isRunning();
	}

	public boolean isDownloading() {
		return isRunning();
	}
}
