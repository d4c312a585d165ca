/*
 * Events MediaPlayerWrapper forwards from its MediaPlayer; the wrapper ignores onError's boolean
 * result.
 */
package com.iflytek.uvoice.player;

import android.media.MediaPlayer;

public interface PlayerCallback {

	void onPrepared(MediaPlayer mp);

	void onBufferingUpdate(MediaPlayer mp, int percent);

	boolean onError(MediaPlayer mp, int what, int extra);

	void onSeekComplete(MediaPlayer mp);

	void onCompletion(MediaPlayer mp);
}
