package com.iflytek.commonbizhelper.download;

/**
 * Events of a download, delivered on the main looper. The callers implement them under several names (task,
 * request or item forms): each event is delivered once, to the task form, and each form by default hands it on
 * to the next one, so a caller gets it in the one form it overrides.
 */
public interface DownloadCallback {
	/**
	 * The task form hands on the request the caller started, via requestOf. That is the task
	 * itself only when it was started as a task.
	 */
	default void onDownloadStarted(DownloadTask task, DownloadProgressInfo info) {
		onDownloadStarted(DownloadTask.requestOf(task), info);
	}

	default void onDownloadStarted(DownloadRequest request, DownloadProgressInfo info) {
		onDownloadStart(request, info);
	}

	default void onDownloadStart(DownloadRequest request, DownloadProgressInfo info) {
		onStart(request, info);
	}

	/**
	 * Item forms end each chain and are empty, so an event nobody overrides is dropped.
	 */
	default void onStart(DownloadItem item, DownloadProgressInfo info) {
	}

	/**
	 * total is the response's content length, -1 when unknown; current counts bytes written so
	 * far.
	 */
	default void onDownloadProgress(DownloadTask task, long current, long total, DownloadProgressInfo info) {
		onDownloadProgress(DownloadTask.requestOf(task), current, total, info);
	}

	default void onDownloadProgress(DownloadRequest request, long current, long total, DownloadProgressInfo info) {
		onProgress(request, current, total, info);
	}

	default void onProgress(DownloadItem item, long current, long total, DownloadProgressInfo info) {
	}

	default void onDownloadComplete(DownloadTask task, DownloadProgressInfo info) {
		onDownloadComplete(DownloadTask.requestOf(task), info);
	}

	default void onDownloadComplete(DownloadRequest request, DownloadProgressInfo info) {
		onDownloadFinished(request, info);
	}

	default void onDownloadFinished(DownloadRequest request, DownloadProgressInfo info) {
		onSuccess(request, info);
	}

	default void onSuccess(DownloadItem item, DownloadProgressInfo info) {
	}

	/**
	 * errorCode is one of the DownloadErrorMessages codes, never 0.
	 */
	default void onDownloadFailed(DownloadTask task, int errorCode, DownloadProgressInfo info) {
		onDownloadFailed(DownloadTask.requestOf(task), errorCode, info);
	}

	default void onDownloadFailed(DownloadRequest request, int errorCode, DownloadProgressInfo info) {
		onDownloadError(request, errorCode, info);
	}

	default void onDownloadError(DownloadRequest request, int errorCode, DownloadProgressInfo info) {
		onFailure(request, errorCode, info);
	}

	default void onFailure(DownloadItem item, int errorCode, DownloadProgressInfo info) {
	}
}
