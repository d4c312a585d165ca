package com.iflytek.musicplayer;

import android.os.Handler;

// plays NetTtsItems: the voice streamed by the item's AudioPlayer
public class NetTtsPlayer extends HandlerPlayer {
	/**
	 * new Handler() binds to the constructing thread's looper, which must exist
	 */
	public NetTtsPlayer() {
		super(new Handler());
	}

	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeNETTTS;
	}
}
