package com.iflytek.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

// plays one item at a time through PlayerRouter and tells the screens of it by local broadcasts
public class PlayerService extends Service {
	/**
	 * prefix of every broadcast action; receivers must use the full action, e.g. prefix plus
	 * "playstatechanged"
	 */
	private static final String ACTION = "com.iflytek.somusicbeta.";

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private PlayerRouter router;
	private PlayableItem currentItem;

	/**
	 * one listener for all item players: lifecycle events become playstatechanged with the state
	 * name, the others their own action
	 */
	private final SimpleMediaPlayer.PlayerListener listener = new SimpleMediaPlayer.PlayerListener() {
		public void onOpening() {
			stateChanged();
		}

		public void onPrepared2() {
			send(new Intent(ACTION + "playbackprepare"));
		}

		public void onBuffering(int percent) {
			send(new Intent(ACTION + "buffering"));
		}

		// the TTS players tell the index of the text segment being spoken
		public void onInfo2(int info) {
			send(new Intent(ACTION + "streamdata_playingindex").putExtra("playing_index", info));
		}

		public void onError2(int error) {
			send(new Intent(ACTION + "playbackerror"));
		}

		public void onCompletion2() {
			send(new Intent(ACTION + "playbackcomplete"));
		}

		public void onPause() {
			stateChanged();
		}

		public void onResume() {
			stateChanged();
		}

		public void onStart() {
			stateChanged();
		}

		public void onStop() {
			stateChanged();
		}

		public void onReset(boolean wait) {
			stateChanged();
		}

		// the whole stream of a TTS item has been received
		public void onIdle() {
			send(new Intent(ACTION + "streamdata_end"));
		}
	};

	private void stateChanged() {
		send(new Intent(ACTION + "playstatechanged").putExtra("playstate", getState().name()));
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// set first, before any player can be opened
		SimpleMediaPlayer.setAppContext(getApplicationContext());
		router = new PlayerRouter(true);
		router.setContext(this);
		router.setListener(listener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		router.release();
		super.onDestroy();
	}

	public void play(PlayableItem item) {
		if (item == null) {
			return;
		}
		// the previous item is stopped before the new one becomes current
		router.stop();
		currentItem = item;
		// a negative open result is reported as playbackerror through the same listener
		if (router.openItem(item) < 0) {
			listener.onError2(-1);
		}
	}

	// plays the current item again, or goes on with it when paused
	public void play() {
		// resume fails when nothing is paused, so the current item is opened again from the start;
		// with no current item nothing happens
		if (!resume()) {
			play(currentItem);
		}
	}

	public void setCurrentItem(PlayableItem item) {
		// setting an item also starts it
		play(item);
	}

	public PlayableItem getCurrentItem() {
		return currentItem;
	}

	public PlayableItem getPlayableItem() {
		return currentItem;
	}

	public boolean pause() {
		return router.pause();
	}

	public boolean resume() {
		return router.resume();
	}

	public void stop() {
		// captured before the stop so the check below sees the state the item was in
		SimpleMediaPlayer.PlayState state = getState();
		// a stopped item is no longer current: the screens' receivers take that as the end of its playback
		currentItem = null;
		router.stop();
		// nothing is sent when the item was idle, READY or UNINIT
		if (state != SimpleMediaPlayer.PlayState.READY && state != SimpleMediaPlayer.PlayState.UNINIT) {
			send(new Intent(ACTION + "forcemusiccomplete"));
		}
	}

	public void seekTo(int pos) {
		router.seek(pos);
	}

	public SimpleMediaPlayer.PlayState getState() {
		return router.getState();
	}

	public SimpleMediaPlayer.PlayState getPlayState() {
		return getState();
	}

	public int getCurrentPosition() {
		return router.getPosition();
	}

	public int getDuration() {
		return router.getDuration();
	}

	// played part in percent
	public int getProgress() {
		int duration = getDuration();
		// 100L keeps the product in long so large positions do not overflow int; position 30000 of
		// 120000 gives 25
		return duration > 0 ? (int) (100L * getCurrentPosition() / duration) : 0;
	}

	public int getPlayProgress() {
		return getProgress();
	}
}
