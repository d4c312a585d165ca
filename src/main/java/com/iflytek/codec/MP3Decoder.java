/*
 * Wraps a native MP3 decoder behind the Decoder API in pull style: the constructor obtains a
 * native handle, callers register an input and output stream, then start and stop drive decoding
 * while getProgress polls it. Stream registration, start, stop and progress all forward the same
 * handle to MP3PullDecoder. release clears it to 0, so any later call passes 0 to the native side.
 */
package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3Decoder extends Decoder {
	/**
	 * native decoder handle, 0 when released
	 */
	private long handle = 0;

	public MP3Decoder() {
		handle = MP3PullDecoder.initDecoder();
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int setMode(int mode) {
		return 0;
	}

	@Override
	public int decode(byte[] input, int offset, byte[] output, boolean lastData) {
		return 0;
	}

	@Override
	public boolean setInputStream(InputStream in) {
		return MP3PullDecoder.registerInputStream(handle, in);
	}

	@Override
	public boolean setOutputStream(OutputStream out) {
		return MP3PullDecoder.registerOutputStream(handle, out);
	}

	@Override
	public void stop() {
		MP3PullDecoder.stopDecode(handle);
	}

	@Override
	public int start() {
		return MP3PullDecoder.startDecode(handle);
	}

	@Override
	public long getDelay() {
		return -6;
	}

	@Override
	public int getFrameSize() {
		return 2 * 1024;
	}

	/**
	 * 获取解码进度
	 * 
	 * @return decode progress
	 */
	@Override
	public long getProgress() {
		return MP3PullDecoder.getDecodeProgress(handle);
	}

	@Override
	public void release() {
		// The second check inside the lock lets only one of several concurrent callers uninit the
		// handle.
		if (handle != 0)
			synchronized (MP3Decoder.this) {
				if (handle != 0) {
					MP3PullDecoder.unInitDecoder(handle);
					handle = 0;
				}
			}
	}


}
