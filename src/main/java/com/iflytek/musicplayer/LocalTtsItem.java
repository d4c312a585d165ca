package com.iflytek.musicplayer;

import java.util.ArrayList;

public class LocalTtsItem extends SpeechItem {
	public LocalTtsItem(String url, String bgMusic, String text, String voiceName, String speed, String engineType, String resPath) {
		super(url, bgMusic, text, voiceName, speed, engineType, resPath);
	}

	/**
	 * with no items the whole text is spoken as one segment; with items, each LyricLine's text is
	 * one segment
	 */
	public void setItems(ArrayList<LyricLine> items) {
		this.items = items;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * zero or less means all items; a larger count is cut down to the number of items
	 */
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	@Override
	public ItemKind getKind() {
		return ItemKind.TYPE_LOCALTTS;
	}
}
