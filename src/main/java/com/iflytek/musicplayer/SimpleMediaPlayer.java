package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one MediaPlayer at a time and fans its callbacks out to every added listener, in the order
 * they were added.
 */
public class SimpleMediaPlayer {

	public SimpleMediaPlayer() {
		this.initPlayer();
	}
	public static interface FinishCallback {
		void onFinish();
	}
	private static Context appContext = null;
	private static SimpleMediaPlayer instance = null;
	
	private MediaPlayer mediaPlayer = null;
	private List<PlayerListener> listeners = new ArrayList<PlayerListener>();
	private PlayState state = PlayState.READY;
	private boolean playAfterSeek = true;
	private int position = 0;
	private String currentUrl = null;
	private boolean suppressOpen = false;
	private FinishCallback finishCallback = null;
	public static enum PlayState{
		UNINIT,READY,REQUEST_PLAY_URL,PREPARE,OPENING,PLAYING,PAUSED
	}
	
	public static interface PlayerListener{
		public void onOpening();
		public void onPrepared2();
		public void onBuffering(int percent);
		public void onInfo2(int info);
		public void onError2(int error);
		public void onCompletion2();
		public void onPause();
		public void onResume();
		public void onStart();
		public void onStop();
		public void onReset(boolean wait);
		public void onIdle();
	} 
	/**
	 * Must be set before construction, because initPlayer passes it to setWakeMode.
	 */
	public static void setAppContext(Context context){
		appContext = context;
	}
	
	private void notifyBuffering(final int percent){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onBuffering(percent);
		 }
	}
	private void notifyError(final int errorCode){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onError2(errorCode);
		 }
	}
	/**
	 * Failures stop the player and report 10, 11 or 8. Any other exception is only printed and
	 * leaves the state at OPENING.
	 */
	private void openSource(String url){
		try {
			this.mediaPlayer.setDataSource(url);
			this.mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			this.stop();
			this.notifyError(10);
			e.printStackTrace();
			Log.i("somusic", "player error IllegalArgumentException");
		} catch (IllegalStateException e) {
			this.stop();
			this.notifyError(11);
			e.printStackTrace();
			Log.i("somusic", "player error IllegalStateException");
		} catch (IOException e) {
			this.stop();
			this.notifyError(8);
			e.printStackTrace();
			Log.i("somusic", "player error ioexception");
		} catch(Exception e){
		    e.printStackTrace();
		}
	}
	
	/**
	 * A fresh MediaPlayer is installed before the old one is released, so mediaPlayer is never
	 * null afterwards. The release runs on its own thread.
	 */
	private void releasePlayer(boolean idle){
		final MediaPlayer sp = this.mediaPlayer;
		this.initPlayer();
		if(idle){
			this.setState(PlayState.READY);
		}
		// the old player is released off the calling thread
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					sp.release();
				}catch(Exception e){
					e.printStackTrace();
				}
			}});
		th.start();
	}
	
	private void initPlayer(){
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The state is set to READY before listeners run, so a listener that reopens on
				// completion moves it on to OPENING.
				setState(PlayState.READY);
				notifyCompletion();
			}});
		this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				notifyBuffering(percent);
			}
		});
		this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				notifyPrepared();
				if(!autoStart){
					start2();
				}
			}});
		this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if(playAfterSeek){
					start2();
				}
			}});
		this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
				default:
					stop();
					notifyError(-1);
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.i("somusic", "player error died");
					mediaPlayer.release();
					try {
						Thread.sleep(300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaPlayer = new MediaPlayer();
					initPlayer();
					notifyError(9);
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log.i("somusic", "player error unknown");
					stop();
					notifyError(8);
					break;
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
			
		});
	}
	
	private void notifyPrepared(){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onPrepared2();
		 }
	}
	private void notifyCompletion(){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onCompletion2();
		 }
		
	}
	private void notifyPause(){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onPause();
		 }
	}
	private void notifyResume(){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onResume();
		 }
	}
	private void notifyReset() {
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onReset(false);
		 }
	}
	private void notifyOpening(){
		for(int i = 0; i < listeners.size(); ++i){
			listeners.get(i).onOpening();
		 }
	}
	
	public PlayState getState(){
		return state;
	}
	
	public void setVolume(float left,float right){
		if(mediaPlayer!=null){
			mediaPlayer.setVolume(left, right);
		}
	}
	
	/**
	 * Playback is paused during the seek. The seek-complete callback starts it again only when
	 * autoStart is true.
	 */
	public void seekTo(int position,boolean autoStart){
		if(mediaPlayer!=null){
			try{	
				mediaPlayer.pause();
			}catch(Exception e){
				e.printStackTrace();
			}
			mediaPlayer.seekTo(position);
			playAfterSeek = autoStart;
		}
	}
	public void setState(PlayState state){
		this.state = state;
	}
	public void addListener(PlayerListener listener){
		listeners.add(listener);
	}
    public void open(
	    String url
	) {
	// A suppressed open consumes the flag and calls finishCallback instead of opening.
	if(suppressOpen){
	    suppressOpen = false;
            if(finishCallback!=null){
                finishCallback.onFinish();
            }
	    return;
	}
	this.currentUrl = url;
            Log.i("somusic", url);
            this.setState(PlayState.OPENING);
            this.notifyOpening();
            this.openSource(url);
        }
	/**
	 * Same as stop, except idle chooses whether the state returns to READY.
	 */
	public void reset(boolean idle){
		this.releasePlayer(idle);
		this.notifyReset();
	}
	public int getDuration(){
		int duration = 0;
		try{
			duration = mediaPlayer.getDuration(); 
		}catch(Exception e){
			e.printStackTrace();
			duration = 0;
		}
		return duration;
	}
	/**
	 * Returns 0 when the position cannot be read, e.g. after destroy.
	 */
	public int getPosition(){
		try{
			position = mediaPlayer.getCurrentPosition(); 
		}catch(Exception e){
			position = 0;
		}
		return position;
	}
	public void stop(){
		this.releasePlayer(true);
		this.notifyReset();
	}
	/**
	 * Only acts from PLAYING. The state and listeners are updated even if MediaPlayer.pause
	 * throws.
	 */
	public boolean pause() {
	    boolean re = false;
if (this.getState() == PlayState.PLAYING) {
	try {
		this.mediaPlayer.pause();
	} catch (Exception e) {
		e.printStackTrace();
	}
	this.setState(PlayState.PAUSED);
	this.notifyPause();
	re=true;
}
return re;
	}
	/**
	 * Only acts from PAUSED. The state and listeners are updated even if MediaPlayer.start throws.
	 */
	public boolean resume() {
	    boolean re = false;
if (this.getState() == PlayState.PAUSED) {
	try {
		this.mediaPlayer.start();
	} catch (Exception e) {
		e.printStackTrace();
	}
	this.setState(PlayState.PLAYING);
	this.notifyResume();
	re=true;
}
return re;
	}
	public boolean isPlaying(){
		try{
			return mediaPlayer.isPlaying();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Leaves mediaPlayer null. Methods that check for null, or catch exceptions, keep working
	 * afterwards.
	 */
	public void destroy() {
		final MediaPlayer sp = this.mediaPlayer;
		this.mediaPlayer = null;
		this.setState(PlayState.READY);
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					sp.release();
				}catch(Exception e){
					e.printStackTrace();
				}
			}});
		th.start();
	}
	
	
	private boolean autoStart;
	
	
	public void start2() {
		mediaPlayer.start();
		Log.v("app","在播放器内部设置了播放的状态");
		setState(PlayState.PLAYING);
		notifyStart();
	}
	
	
	private void notifyStart(){
		for ( int i = 0 ; i < listeners.size(); i++ ) {
			listeners.get(i).onStart();
		}
	}

}
