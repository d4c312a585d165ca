/*
 * Wraps an Android MediaPlayer, registering itself for all five MediaPlayer events and passing
 * each one to an optional PlayerCallback. It also keeps an integer state code updated by its own
 * calls and by those events. prepareSource and reset run on new background threads, so their state
 * changes can land after the call returns. After release the player reference is null, so control
 * calls do nothing and the getters return 0. A separate static helper grabs one frame from a media
 * file.
 */
package com.iflytek.uvoice.player;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.iflytek.common.util.StringUtils;

import java.util.HashMap;

public class MediaPlayerWrapper implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Uses MediaMetadataRetriever with empty headers; getFrameAtTime with no argument returns a
     * frame chosen by the retriever. A RuntimeException yields null, and the retriever is released
     * in every case.
     */
    public static Bitmap extractFrame(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            retriever.setDataSource(path, headers);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private MediaPlayer mediaPlayer;

    private PlayerCallback callback;

    // 状态码：1 空闲，2 准备中，3 已准备，4 播放中，5 暂停，7 播放完成，8 出错，9 已释放
    private int state;

	public MediaPlayerWrapper() {
        init();
	}

    /**
     * Registers this object for every listener before any source is set, then marks the player
     * idle (1).
     */
    private void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setDisplay(sh);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty path is ignored. State 2 is set only if setDataSource and prepareAsync both succeed
     * on the worker thread. A failure is printed and leaves the state unchanged, and onPrepared
     * later moves it to 3.
     */
    public void prepareSource(final String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                        state = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public PlayerCallback getCallback() {
        return callback;
    }

    /**
     * State becomes 4 as soon as start is called, without waiting for playback to begin.
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            state = 4;
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            state = 5;
        }
    }

    /**
     * The reset runs on a new thread, so state returns to idle (1) only after this method has
     * returned.
     */
    public void reset() {
        if (mediaPlayer != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.reset();
                    state = 1;
                }
            });
            thread.start();
        }
    }

    /**
     * State becomes released (9) even if the player was already null.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 9;
    }

    /**
     * Reads the tracked state code rather than asking MediaPlayer.
     */
    public boolean isPlaying() {
        return state == 4;
    }

    public int getDuration() {
        int duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    public int getCurrentPosition() {
        int position = 0;
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * After an error, MediaPlayer calls onCompletion because onError returned false. The error
     * state 8 is then turned back to idle (1) and the callback is not told of completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (state == 8) {
            state = 1;
        } else {
            state = 7;
            if (callback != null) {
                callback.onCompletion(mp);
            }
        }
    }

    /**
     * Schedules a reset and marks the error state 8 before forwarding the error. The callback's
     * return value is ignored, and returning false makes MediaPlayer follow with onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != null) {
            reset();
            state = 8;
        }
        if (callback != null) {
            callback.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 3;
        if (callback != null) {
            callback.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (callback != null) {
            callback.onSeekComplete(mp);
        }
    }
}
