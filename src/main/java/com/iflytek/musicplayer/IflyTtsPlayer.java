/*
 * Plays a speech item through a speech engine, optionally with a background track played by a
 * second media player that opens the item's title as its source. When the player exists and the
 * title is non-empty, a "local" item starts the track first, and the track's start callback
 * schedules speech after the start delay plus one second. Any other source speaks first, and the
 * engine's prepared callback then opens the track. When speech completes, completion is reported
 * after the end delay and the track is reset, while the track reopens on each of its own
 * completions as long as the engine is still speaking. setContext must run before openItem, since
 * it builds the engine and the player.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;

public class IflyTtsPlayer extends ItemPlayer{

	private SimpleMediaPlayer.PlayerListener listener;
	private TtsEngine engine;
	private SimpleMediaPlayer player;
	// 1: speak after the background music has started, 2: finish after the end delay
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 1:
			    engine.speak(currentItem);
				break;
			case 2:
				if(listener!=null){
					listener.onCompletion2();
				}
				resetPlayer();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Engine start, resume and pause are passed on only when no track is active, because the track
	 * listener reports those events otherwise, so the outer listener hears each of them once.
	 */
	private SimpleMediaPlayer.PlayerListener engineListener = new SimpleMediaPlayer.PlayerListener(){
		public void onOpening() {
			
		}

		public void onPrepared2() {
			if(listener!=null){
				listener.onPrepared2();
			}
			if(isPlayerActive()){
				if("local".equals(currentItem.source)){

				}else{
					player.open(currentItem.getTitle());
				}
			}
		}

		public void onBuffering(int percent) {
		}

		public void onInfo2(int info) {
			if(listener!=null){
				listener.onInfo2(info);
			}
		}

		public void onError2(int error) {
			if(listener!=null){
				listener.onError2(error);
			}
			resetPlayer();
		}

		public void onCompletion2() {

			if(isPlayerActive()){
				// With a track, completion waits for the item's end delay so the music plays on
				// briefly; without one it is reported at once.
				handler.sendEmptyMessageDelayed(2, currentItem.getEndDelay());
			}else{
				if(listener!=null){
					listener.onCompletion2();
				}
			}
			// onIdle is sent in both branches, so with a track it arrives before the delayed
			// completion.
			if(listener!=null){
				listener.onIdle();
			}
		}

		public void onPause() {
			if(!isPlayerActive()){
				if(listener!=null){
					listener.onPause();
				}	
			}
		}

		public void onResume() {
			if(!isPlayerActive()){
				if(listener!=null){
					listener.onStart();
				}
			}
		}

		public void onStart() {
			if(!isPlayerActive()){
				if(listener!=null){
					listener.onStart();
				}
			}
			
		}

		public void onStop() {
		}
		 // The wait flag is not passed on: engine resets reach the outer listener as
		 // onReset(false), while pause sends onReset(true).
		 public void onReset(boolean wait) {
	        	if(listener!=null){
					listener.onReset(false);
				}
	        }

		public void onIdle() {
		}
	};
	
	private SimpleMediaPlayer.PlayerListener playerListener = new SimpleMediaPlayer.PlayerListener(){
		public void onOpening() {
			
		}

		public void onPrepared2() {
		}

		public void onBuffering(int percent) {
		}

		public void onInfo2(int i) {
		}

		@Override
		public void onError2(int error) {
		}

		public void onCompletion2() {
			// the background music loops while the engine is still speaking
			if(engine!=null&&engine.isSpeaking()){
				// Looping is done by reset, volume and reopen rather than resume, so each pass
				// starts again from the beginning at the item's level.
				player.reset(true);
				float major = currentItem.getVolume();
				player.setVolume(major, major);
				player.open(currentItem.getTitle());
			}
		}

		public void onPause() {
				if(listener!=null){
					listener.onPause();
				}	
		}

		public void onResume() {
				if(listener!=null){
					listener.onStart();
				}
		}

		public void onStart() {
			if(listener!=null){
				listener.onStart();
			}
			if(isPlayerActive()&&"local".equals(currentItem.source)){
				// Example: a start delay of 2000 ms starts speech 3000 ms after the track starts.
				handler.sendEmptyMessageDelayed(1, currentItem.getStartDelay()+1000);
			}
		}

		public void onStop() {
		}

		public void onReset(boolean wait) {
		}

		public void onIdle() {
		}

	};
	
	/**
	 * Decides between track mode and speech-only mode everywhere in this class; it reads
	 * currentItem, so an item must have been opened first.
	 */
	private boolean isPlayerActive() {
		return player!=null&&StringUtils.isNotEmpty(currentItem.getTitle());
	}
	private void resetPlayer() {
		if(player!=null){
			player.reset(true);
		}
	}
	private SpeechItem currentItem = null;
	
	
	public int seek(int pos) {
		return 0;
	}

	/**
	 * Returns -2 for a type other than TypeIFLYTTS, -5 before setContext, and otherwise 0
	 * regardless of what playback later does.
	 */
	public int openItem(PlayableItem offlineItem) {
		int re = 0;
		if(!this.supportsType(offlineItem.getType())) {
			Log.e("TTSMediaPlayer","播放器不兼容");
			re = -2;
		} else if(engine == null) {
			Log.e("TTSMediaPlayer","你还没有调用create方法，不能使用");
			re = -5;
		} else {
			this.currentItem = (SpeechItem) offlineItem;
			if(this.isPlayerActive()) {
				float major = currentItem.getVolume();
				player.setVolume(major, major);
				if("local".equals(currentItem.source)){
					player.open(currentItem.getTitle());
				}else{
					engine.speak(currentItem);
				}
			}else{
				engine.speak(currentItem);
			}
		}
		return re;
	}
	
    public void setContext(Context context) {
	if(this.engine != null) {
		this.engine.destroy();
		this.engine = null;
	}

	this.engine = new TtsEngine(context);
	this.engine.setListener(engineListener);

	if(player == null){
		player = new SimpleMediaPlayer();
		player.addListener(playerListener);
	}	
    }
    
    public void setListener(SimpleMediaPlayer.PlayerListener l) {
	this.listener = l;
    }
    
    public boolean isReady() {
	return false;
    }

	public boolean supportsType(PlayerType type) {
		return type==PlayerType.TypeIFLYTTS;
	}

	public int seekAndResume(int pos) {
		if(engine!=null){
			boolean success = this.engine.seek(pos);
			if(success&&isPlayerActive()&&!player.isPlaying()){
				player.resume();
			}
		}
		return 0;
	}


	public void release() {
		// Pending messages are dropped first so a queued speak or completion cannot run after the
		// engine is cleared.
		handler.removeCallbacksAndMessages(null);
		if(this.engine != null) {
			this.engine.destroy();
			this.engine = null;
		}
		if(player!=null){
			player.reset(true);
			player.destroy();
			player = null;
		}
	}
	/**
	 * If the track is playing or loading while the engine is not speaking, as during the start or
	 * end delay, the item is stopped and reported with onReset(true) instead of paused. Otherwise
	 * each playing part is paused, and a part that is not playing counts as a success.
	 */
	public boolean pause() {
		boolean success = true;
		if(this.isPlayerActive()&&(player.getState()==SimpleMediaPlayer.PlayState.PLAYING||player.getState()==SimpleMediaPlayer.PlayState.OPENING||player.getState()==SimpleMediaPlayer.PlayState.PREPARE)
				&&engine!=null&&engine.getState()!=SimpleMediaPlayer.PlayState.PLAYING){
			engine.stop();
			player.reset(true);
			handler.removeCallbacksAndMessages(null);
			if(listener!=null){
				listener.onReset(true);
			}
		}else{
			boolean engineSuccess = this.engine!=null&&engine.getState()==SimpleMediaPlayer.PlayState.PLAYING?engine.pause():true;
			boolean playerSuccess = this.isPlayerActive()&&player.getState()==SimpleMediaPlayer.PlayState.PLAYING?player.pause():true;
			if(!engineSuccess||!playerSuccess){
				success = false;
			}
		}
		return success;
	}

	public boolean resume() {
		boolean engineSuccess = this.engine!=null&&engine.getState()==SimpleMediaPlayer.PlayState.PAUSED?engine.resume():true;
		boolean playerSuccess = this.isPlayerActive()&&player.getState()==SimpleMediaPlayer.PlayState.PAUSED?player.resume():true;
		return engineSuccess&&playerSuccess;
	}
	
	public int stop() {
		if(engine!=null){
			engine.stop();
		}
		if(this.isPlayerActive()){
			player.reset(true);
		}
		
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	
	/**
	 * The track's state wins while it is opening, preparing, playing or paused; otherwise the
	 * engine's state is returned, or UNINIT before setContext.
	 */
	public SimpleMediaPlayer.PlayState getState() {
		if(this.isPlayerActive()&&(player.getState()==SimpleMediaPlayer.PlayState.OPENING||player.getState()==SimpleMediaPlayer.PlayState.PREPARE||player.getState()==SimpleMediaPlayer.PlayState.PLAYING||player.getState()==SimpleMediaPlayer.PlayState.PAUSED)){
			return player.getState();
		}else{
			return engine!=null?engine.getState():SimpleMediaPlayer.PlayState.UNINIT;
		}
	}

	public int getDuration() {
		return 0;
	}

	
	public int getPosition() {
		return 0;
	}
	
}
