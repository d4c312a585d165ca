package com.iflytek.musicplayer;

// plays a music file or URL through SimpleMediaPlayer
public class NormalMusicPlayer extends ItemPlayer {
	private SimpleMediaPlayer player;
	private boolean opened;

	/**
	 * created lazily; a new player starts unopened and gets the current listener, since
	 * setListener only reaches an existing player
	 */
	private SimpleMediaPlayer getPlayer() {
		if (player == null) {
			player = new SimpleMediaPlayer();
			opened = false;
			if (listener != null) {
				player.addListener(listener);
			}
		}
		return player;
	}

	public void setListener(SimpleMediaPlayer.PlayerListener l) {
		// only a changed listener is added, so setting the same one twice does not register it
		// twice
		if (l != listener) {
			listener = l;
			if (player != null && l != null) {
				player.addListener(l);
			}
		}
	}

	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeNORMusic;
	}

	public int openItem(PlayableItem item) {
		if (!supportsType(item.getType())) {
			// -2: the item's type is not played here
			return -2;
		}
		SimpleMediaPlayer p = getPlayer();
		// a player that already opened an item is reset before the next open
		if (opened) {
			p.reset(true);
		}
		opened = true;
		p.open(item.getPath());
		return 0;
	}

	public boolean isReady() {
		return player != null && player.getState() == SimpleMediaPlayer.PlayState.READY;
	}

	public int seek(int pos) {
		if (player != null) {
			player.seekTo(pos, true);
		}
		// always 0, also when there is no player
		return 0;
	}

	public int seekAndResume(int pos) {
		return seek(pos);
	}

	public boolean pause() {
		return player != null && player.pause();
	}

	public boolean resume() {
		return player != null && player.resume();
	}

	public int stop() {
		if (player != null && opened) {
			opened = false;
			player.reset(true);
		}
		return 0;
	}

	public void release() {
		if (player != null) {
			player.destroy();
			// the next open builds a fresh player through getPlayer
			player = null;
		}
	}

	public SimpleMediaPlayer.PlayState getState() {
		return player != null ? player.getState() : SimpleMediaPlayer.PlayState.UNINIT;
	}

	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public int getPosition() {
		return player != null ? player.getPosition() : 0;
	}
}
