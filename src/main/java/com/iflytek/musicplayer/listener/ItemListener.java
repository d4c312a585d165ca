package com.iflytek.musicplayer.listener;

public interface ItemListener {
	/**
	 * AudioPlayer answers true only for another AudioPlayer with the same source
	 */
	boolean isSame(ItemListener other);
}
