package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// speaks a SpeechItem segment by segment with the iFlytek synthesizer: each segment is synthesized to a PCM file,
// then played through an AudioTrack; the playing segment is told through onInfo2
public class TtsEngine {
	// the synthesizer writes 16 kHz 16-bit mono PCM
	private static final int SAMPLE_RATE = 16000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SimpleMediaPlayer.PlayerListener listener;
	private SpeechSynthesizer synthesizer;
	private boolean initialized;
	private SpeechItem item;
	private int index;
	private AudioTrack track;
	private volatile SimpleMediaPlayer.PlayState state = SimpleMediaPlayer.PlayState.READY;
	/**
	 * bumped by stop and seek; every callback, worker and posted task carries the value it started
	 * with and gives up once it differs
	 */
	private volatile int session;

	public TtsEngine(Context context) {
		this.context = context;
	}

	public void setListener(SimpleMediaPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	public void speak(SpeechItem speechItem) {
		// stop bumps the session, so callbacks of an earlier item are ignored
		stop();
		item = speechItem;
		index = item.getStartIndex();
		state = SimpleMediaPlayer.PlayState.OPENING;
		// the first speak creates the synthesizer and synthesis starts in onInit; a speak before
		// init finishes only records the item for onInit to pick up
		if (synthesizer == null) {
			synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
				public void onInit(int code) {
					if (code != ErrorCode.SUCCESS) {
						if (synthesizer != null) {
							synthesizer.destroy();
							synthesizer = null;
						}
						// fail posts to the main thread and drops the error if a newer session has
						// begun
						fail(session, code);
					} else {
						initialized = true;
						// a stop during init leaves state READY, so nothing starts
						if (item != null && state != SimpleMediaPlayer.PlayState.READY) {
							synthesize();
						}
					}
				}
			});
		} else if (initialized) {
			synthesize();
		}
	}

	private void synthesize() {
		final int s = session;
		// clears parameters left from the previous segment or item, such as the local resource
		// path
		synthesizer.setParameter(SpeechConstant.PARAMS, null);
		if ("local".equals(item.getEngineType())) {
			synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
			synthesizer.setParameter(ResourceUtil.TTS_RES_PATH, item.getResPath());
		} else {
			synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		}
		synthesizer.setParameter(SpeechConstant.VOICE_NAME, item.getVoiceName());
		synthesizer.setParameter(SpeechConstant.SPEED, item.getSpeed());
		synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
		// every segment overwrites the same cache file
		final File file = new File(context.getCacheDir(), "tts_engine.pcm");
		synthesizer.synthesizeToUri(item.getSegmentText(index), file.getPath(), new SynthesizerListener() {
			public void onCompleted(SpeechError error) {
				if (s != session) {
					return;
				}
				if (error != null) {
					fail(s, error.getErrorCode());
				} else {
					play(s, file);
				}
			}

			public void onSpeakBegin() {
			}

			public void onSpeakPaused() {
			}

			public void onSpeakResumed() {
			}

			public void onSpeakProgress(int percent, int begin, int end) {
			}

			public void onBufferProgress(int percent, int begin, int end, String info) {
			}

			public void onEvent(int type, int arg1, int arg2, Bundle bundle) {
			}
		});
	}

	private void play(final int s, final File file) {
		if (track == null) {
			int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
		}
		// only the first segment of a session starts the track and reports prepared and start;
		// later segments just feed it
		if (state == SimpleMediaPlayer.PlayState.OPENING) {
			state = SimpleMediaPlayer.PlayState.PLAYING;
			track.play();
			if (listener != null) {
				listener.onPrepared2();
				listener.onStart();
			}
		}
		if (listener != null) {
			// the index of the segment about to be written
			listener.onInfo2(index);
		}
		// the worker keeps this track even if the field changes later
		final AudioTrack out = track;
		new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					InputStream in = new FileInputStream(file);
					try {
						int n;
						// session is checked per 4096-byte chunk, so stop or seek ends the copy
						// within one chunk; write blocks while the track's buffer is full
						while (s == session && (n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// a read failure is reported with code -1
					fail(s, -1);
					return;
				}
				// moving on is posted to the main thread, where session, index and item are
				// changed
				handler.post(new Runnable() {
					public void run() {
						if (s != session) {
							return;
						}
						index++;
						// with 3 segments, finishing index 2 makes it 3 and ends with
						// onCompletion2
						if (index < item.getSegmentCount()) {
							synthesize();
						} else {
							stop();
							if (listener != null) {
								listener.onCompletion2();
							}
						}
					}
				});
			}
		}).start();
	}

	private void fail(final int s, final int code) {
		// errors reach the listener on the main thread, and only for the session they came from
		handler.post(new Runnable() {
			public void run() {
				if (s == session) {
					stop();
					if (listener != null) {
						listener.onError2(code);
					}
				}
			}
		});
	}

	public boolean isSpeaking() {
		return state != SimpleMediaPlayer.PlayState.READY;
	}

	public SimpleMediaPlayer.PlayState getState() {
		return state;
	}

	public boolean pause() {
		// only a playing engine pauses; OPENING and READY return false
		if (state != SimpleMediaPlayer.PlayState.PLAYING) {
			return false;
		}
		track.pause();
		state = SimpleMediaPlayer.PlayState.PAUSED;
		if (listener != null) {
			listener.onPause();
		}
		return true;
	}

	public boolean resume() {
		if (state != SimpleMediaPlayer.PlayState.PAUSED) {
			return false;
		}
		track.play();
		state = SimpleMediaPlayer.PlayState.PLAYING;
		if (listener != null) {
			listener.onResume();
		}
		return true;
	}

	// restarts at the segment found at a percent of the text
	public boolean seek(int percent) {
		// nothing to restart while idle or before init
		if (item == null || state == SimpleMediaPlayer.PlayState.READY || !initialized) {
			return false;
		}
		// a new session stops the running worker and the pending synthesis of the old segment
		session++;
		if (track != null) {
			// drops audio of the old segment still queued in the track
			track.flush();
		}
		// 5 segments at 50 percent gives index 2; 100 percent is capped at the last, 4, and a
		// negative percent clamps to 0
		index = Math.max(0, Math.min(item.getSegmentCount() - 1, item.getSegmentCount() * percent / 100));
		synthesize();
		return true;
	}

	/**
	 * the track is kept for reuse; only destroy releases it
	 */
	public void stop() {
		session++;
		state = SimpleMediaPlayer.PlayState.READY;
		if (track != null) {
			track.pause();
			track.flush();
		}
	}

	public void destroy() {
		// stop first so workers and posted tasks see a new session
		stop();
		if (synthesizer != null) {
			synthesizer.destroy();
			synthesizer = null;
		}
		if (track != null) {
			track.release();
			track = null;
		}
	}
}
