package com.iflytek.musicplayer.player;

import com.iflytek.musicplayer.LyricLine;
import com.iflytek.musicplayer.listener.ItemListener;

import java.io.IOException;
import java.util.ArrayList;

// source of an item's audio: fetches it track by track and hands the bytes to its callback
public abstract class AudioPlayer implements ItemListener {
	public interface Callback {
		void onData(byte[] data, int length);
		void onCompleted();
		void onError(int reason);
		void onStopped();
	}

	private Callback callback;

	/**
	 * null drops all later notifications
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	protected void writeData(byte[] data, int length) {
		// read once into a local, so a setCallback(null) between the check and the call cannot
		// lead to a null call
		Callback c = callback;
		if (c != null) {
			c.onData(data, length);
		}
	}

	protected void notifyCompleted() {
		Callback c = callback;
		if (c != null) {
			c.onCompleted();
		}
	}

	protected void notifyError(int reason) {
		Callback c = callback;
		if (c != null) {
			c.onError(reason);
		}
	}

	protected void notifyStopped() {
		Callback c = callback;
		if (c != null) {
			c.onStopped();
		}
	}

	public boolean isSame(ItemListener other) {
		return other instanceof AudioPlayer && isSameSource((AudioPlayer) other);
	}

	public abstract void play(String url, int bufferSize, boolean hasLrc) throws IOException;

	public abstract void setTracks(ArrayList<LyricLine> tracks);

	public abstract boolean isSameSource(AudioPlayer other);

	/**
	 * position given as a percent, like TtsEngine.seek
	 */
	public abstract boolean seek(int percent);

	public abstract void release();

	public abstract void playNext();

	public abstract int getCurrentIndex();
}
