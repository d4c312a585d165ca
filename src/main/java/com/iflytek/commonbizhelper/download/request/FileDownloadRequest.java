package com.iflytek.commonbizhelper.download.request;

import com.iflytek.commonbizhelper.download.DownloadRequest;

/**
 * Adds nothing; DownloadManager wraps it in a DownloadTask like any request.
 */
public class FileDownloadRequest extends DownloadRequest {

	public FileDownloadRequest(String id, String url, String fileName, String saveDir) {
		super(id, url, fileName, saveDir);
	}
}
