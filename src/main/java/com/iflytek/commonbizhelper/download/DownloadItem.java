package com.iflytek.commonbizhelper.download;

/** A download as the item callbacks of {@link DownloadCallback} see it. */
public interface DownloadItem {
}
