package com.iflytek.commonbizhelper.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** A download being run: fetches the url over HTTP into the file on a worker thread and reports on the handler. */
public class DownloadTask extends DownloadRequest implements Runnable {
	private static final int STARTED = 0, PROGRESS = 1, COMPLETE = 2, FAILED = 3;

	/**
	 * Defaults to the task itself. The wrapping constructor stores the caller's request so
	 * callbacks and isFor see it.
	 */
	private DownloadRequest request = this;
	private DownloadCallback callback;
	private Handler handler;
	/**
	 * volatile: set from the caller's thread, read by the worker loop and by posted callbacks.
	 */
	private volatile boolean cancelled;

	public DownloadTask(String id, String url, String fileName, String saveDir) {
		super(id, url, fileName, saveDir);
	}

	DownloadTask(DownloadRequest request) {
		super(request);
		this.request = request;
	}

	void prepare(DownloadCallback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
		cancelled = false;
	}

	/** The request the caller started (the task itself when it was started as a task). */
	static DownloadRequest requestOf(DownloadTask task) {
		return task != null ? task.request : null;
	}

	boolean isFor(DownloadRequest r) {
		return r == this || r == request;
	}

	void cancel() {
		cancelled = true;
	}

	public String getSavePath() {
		return getFilePath();
	}

	@Override
	public void run() {
		post(STARTED, 0, 0, 0);
		File file = new File(getFilePath());
		// Bytes go to a .tmp file and replace the target only when complete, so an interrupted
		// download never leaves a partial file at the final path.
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		int error = 0;
		try {
			// A non-HTTP url fails this cast and is reported as ERROR_URL.
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = DownloadErrorMessages.ERROR_HTTP;
				return;
			}
			// When the length is unknown (-1), percent stays -1 and no progress event is posted.
			long total = conn.getContentLengthLong();
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			OutputStream out;
			try {
				out = new FileOutputStream(temp);
			} catch (IOException e) {
				error = DownloadErrorMessages.ERROR_FILE;
				return;
			}
			long current = 0;
			int lastPercent = -1;
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					// At most one event per whole percent, e.g. a 10 MB file gives about 100
					// events, not one per 8 KB chunk.
					int percent = total > 0 ? (int) (current * 100 / total) : -1;
					if (percent > lastPercent) {
						lastPercent = percent;
						post(PROGRESS, current, total, 0);
					}
				}
			} finally {
				out.close();
			}
			// On cancel the target is left untouched; the temp file is removed in finally.
			if (!cancelled) {
				file.delete();
				if (!temp.renameTo(file)) {
					error = DownloadErrorMessages.ERROR_FILE;
				}
			}
		} catch (MalformedURLException | ClassCastException e) {
			error = DownloadErrorMessages.ERROR_URL;
		} catch (IOException e) {
			error = DownloadErrorMessages.ERROR_NETWORK;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every path; after a successful rename the temp file no longer exists.
			temp.delete();
			// Removed before the final event is posted, so the manager no longer lists this task
			// when the callback runs.
			DownloadManager.getInstance().finished(this);
			// A cancelled download posts nothing: a failure after cancel is dropped by the check
			// in post.
			if (error != 0) {
				post(FAILED, 0, 0, error);
			} else if (!cancelled) {
				post(COMPLETE, 0, 0, 0);
			}
		}
	}

	private void post(final int event, final long current, final long total, final int error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the handler thread, so events queued before a cancel are
				// dropped.
				if (cancelled || callback == null) {
					return;
				}
				DownloadProgressInfo info = new DownloadProgressInfo();
				if (event == STARTED) {
					callback.onDownloadStarted(DownloadTask.this, info);
				} else if (event == PROGRESS) {
					callback.onDownloadProgress(DownloadTask.this, current, total, info);
				} else if (event == COMPLETE) {
					callback.onDownloadComplete(DownloadTask.this, info);
				} else {
					callback.onDownloadFailed(DownloadTask.this, error, info);
				}
			}
		});
	}
}
