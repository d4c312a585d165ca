package com.iflytek.commonbizhelper.download;

import java.io.File;

/** What to download: an id, the remote url and the local file (directory and name). */
public class DownloadRequest implements DownloadItem {
	private final String id;
	private final String url;
	private final String fileName;
	private final String saveDir;

	public DownloadRequest(String id, String url, String fileName, String saveDir) {
		this.id = id;
		this.url = url;
		this.fileName = fileName;
		this.saveDir = saveDir;
	}

	/**
	 * Used by DownloadTask to wrap a request; copies all four fields.
	 */
	protected DownloadRequest(DownloadRequest other) {
		this(other.id, other.url, other.fileName, other.saveDir);
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		// With a null saveDir the path is just the file name.
		return new File(saveDir, fileName).getPath();
	}
}
