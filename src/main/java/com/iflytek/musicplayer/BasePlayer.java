package com.iflytek.musicplayer;

import android.content.Context;

public abstract class BasePlayer {
	/**
	 * Returns 0 when the item is accepted. HandlerPlayer returns -2 for an unsupported type and -1
	 * when the item can't be opened.
	 */
	public abstract int openItem(PlayableItem item);

	public abstract boolean supportsType(PlayerType type);

	public abstract void setContext(Context context);

	public abstract void setListener(SimpleMediaPlayer.PlayerListener listener);

	public abstract void setSpeedAndPitch(int speed, int pitch);

	public abstract boolean isReady();

	public abstract int seek(int pos);

	public abstract boolean pause();

	public abstract boolean resume();

	public abstract int stop();

	public abstract void release();

	public abstract SimpleMediaPlayer.PlayState getState();

	public abstract int getDuration();

	public abstract int getPosition();
}
