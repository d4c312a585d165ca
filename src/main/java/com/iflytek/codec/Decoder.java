package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for all decoders. The defaults (type 1, no stream support, start 0, delay 0, no config) let
 * a subclass override only what it supports.
 */
public abstract class Decoder {

	public int getType() {
		return 1;
	}

	/**
	 * set decoding mode
	 */
	public abstract int setMode(int mode);

	/**
	 * 
	 * @param input
	 *            the src data
	 * @param offset
	 *            the parameter is start position of the input.
	 * @param output
	 *            the output
	 * @param lastData
	 *            is the last package of data
	 * @return the length of output.
	 */
	public abstract int decode(byte[] input, int offset, byte[] output,
			boolean lastData);

	/**
	 * Returns false here because this type takes no stream. Stream-driven subclasses override this
	 * and the output counterpart.
	 */
	public boolean setInputStream(InputStream in) {
		return false;
	}

	public boolean setOutputStream(OutputStream out) {
		return false;
	}

	public void stop() {
	}

	public int start() {
		return 0;
	}

	public long getDelay() {
		return 0;
	}

	public abstract int getFrameSize();

	public abstract void release();

	public abstract long getProgress();

	public DecoderConfig getConfig() {
		return null;
	}

}
