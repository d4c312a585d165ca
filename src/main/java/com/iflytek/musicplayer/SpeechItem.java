package com.iflytek.musicplayer;

import java.util.ArrayList;

// a text spoken by the TTS engine (IflyTtsPlayer), with background music as title
public abstract class SpeechItem extends TtsItem {
	// "local": the engine runs on the device, so the music starts first
	public String source;
	protected String text;
	protected String voiceName;
	protected String speed;
	protected String engineType;
	protected String resPath;
	protected ArrayList<LyricLine> items;
	protected int startIndex;
	protected int segmentCount;

	public SpeechItem(String url, String bgMusic, String text, String voiceName, String speed, String engineType, String resPath) {
		super(url, bgMusic);
		this.text = text;
		this.voiceName = voiceName;
		this.speed = speed;
		this.engineType = engineType;
		this.resPath = resPath;
		// any engine type other than "local", null included, counts as cloud
		this.source = "local".equals(engineType) ? "local" : "cloud";
	}

	public String getVoiceName() {
		return voiceName;
	}

	public String getSpeed() {
		return speed;
	}

	public String getEngineType() {
		return engineType;
	}

	public String getResPath() {
		return resPath;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getSegmentCount() {
		if (items == null) {
			return 1;
		}
		// items cap the count: 3 of 5 items gives 3, zero gives 5; no items gives one segment, the
		// whole text
		return segmentCount > 0 ? Math.min(segmentCount, items.size()) : items.size();
	}

	public String getSegmentText(int index) {
		// with items set the index must lie within them; without items every index gives the whole
		// text
		return items == null ? text : items.get(index).text;
	}

	@Override
	public PlayerType getType() {
		return PlayerType.TypeIFLYTTS;
	}

	@Override
	protected boolean matchesItem(PlayableItem item) {
		if (!(item instanceof SpeechItem)) {
			return false;
		}
		SpeechItem other = (SpeechItem) item;
		// equal when text, voice, speed and title match; engine type, resource path and segments
		// are not compared
		return eq(text, other.text) && eq(voiceName, other.voiceName) && eq(speed, other.speed) && eq(title, other.title);
	}

	private static boolean eq(String a, String b) {
		// two nulls are equal
		return a == null ? b == null : a.equals(b);
	}
}
