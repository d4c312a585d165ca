package com.iflytek.commonbizhelper.download;

/** State handed to the callbacks with each event; no caller reads anything from it. */
public class DownloadProgressInfo {
}
