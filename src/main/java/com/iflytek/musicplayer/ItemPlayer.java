package com.iflytek.musicplayer;

import android.content.Context;

// plays the items of the types it supports; PlayerRouter picks one per item
public abstract class ItemPlayer extends BasePlayer {
	protected Context context;
	/**
	 * NormalMusicPlayer adds this listener to its SimpleMediaPlayer only when it creates one, so
	 * set it before the first open or through setListener.
	 */
	protected SimpleMediaPlayer.PlayerListener listener;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(SimpleMediaPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	// items carry their own speaking rate
	public void setSpeedAndPitch(int speed, int pitch) {
	}

	// and their own volume
	public void setVolume(int volume) {
	}

	public abstract int seekAndResume(int pos);
}
