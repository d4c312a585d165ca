/*
 * A Runnable that writes one key, value and duration into a DiskCache when run on an executor. Any
 * Throwable from the write is logged and swallowed, so the pool thread keeps running and the
 * submitter is not told of the failure.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import java.io.Serializable;

public class CacheWriteTask implements Runnable {
    private final Serializable value;
    private final String key;
    private final int duration;
    private final DiskCache cache;

    public CacheWriteTask(String key, Serializable value, int duration, DiskCache cache) {
        super();
        this.key = key;
        this.value = value;
        this.duration = duration;
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            cache.putObject(key, value, duration);
        } catch (Throwable e) {
            Log.e("asmith", "存储" + key + "失败");
            e.printStackTrace();
        }
    }
}
