package com.iflytek.musicplayer;

import android.os.Handler;

// plays FileAudioSources: a voice synthesized earlier into a local file
public class LocalTtsPlayer extends HandlerPlayer {
	/**
	 * new Handler() takes the looper of the calling thread, so build this on a thread that has one
	 */
	public LocalTtsPlayer() {
		super(new Handler());
	}

	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeLOCALTTS;
	}
}
