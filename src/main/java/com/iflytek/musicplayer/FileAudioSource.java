package com.iflytek.musicplayer;

// a synthesized voice already in a local MP3 file, with background music as title
public class FileAudioSource extends TtsItem {
	public FileAudioSource(String path, String bgMusic) {
		super(path, bgMusic);
	}

	@Override
	public PlayerType getType() {
		return PlayerType.TypeLOCALTTS;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	/**
	 * Equal only when both path and background music match. A null path never matches, and two
	 * null titles count as equal.
	 */
	@Override
	protected boolean matchesItem(PlayableItem item) {
		return item instanceof FileAudioSource && path != null && path.equals(item.getPath())
				&& (title == null ? ((FileAudioSource) item).title == null : title.equals(((FileAudioSource) item).title));
	}
}
