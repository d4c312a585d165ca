package com.iflytek.musicplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.iflytek.codec.MP3Decoder;
import com.iflytek.musicplayer.player.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;

// plays a TTS voice in MP3, streamed by a NetTtsItem's AudioPlayer or read from a FileAudioSource's file, through
// MP3Decoder into an AudioTrack, with the item's background music; the listener hears of it on the handler
public class HandlerPlayer extends ItemPlayer implements AudioPlayer.Callback {
	// the synth server sends tts/mp316k1c: 16 kHz mono
	private static final int SAMPLE_RATE = 16000;

	/**
	 * Listener calls are posted to this handler.
	 */
	protected final Handler handler;
	private TtsItem item;
	private AudioPlayer source;
	private Pipe pipe;
	private InputStream input;
	private OutputStream cache;
	private SimpleMediaPlayer music;
	private boolean withMusic;
	private AudioTrack track;
	private volatile SimpleMediaPlayer.PlayState state = SimpleMediaPlayer.PlayState.READY;
	/**
	 * Every stop and seek bumps session. Work tagged with an older value is dropped, so a replaced
	 * item or seek never reaches the listener.
	 */
	private volatile int session;
	/**
	 * PCM bytes written to the track in the current run. At 16-bit mono that is 2 bytes per
	 * sample.
	 */
	private volatile long written;
	private int startIndex;
	private int playingIndex;

	public HandlerPlayer(Handler handler) {
		this.handler = handler;
	}

	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeNETTTS || type == PlayerType.TypeLOCALTTS;
	}

	/**
	 * Returns -2 for an unsupported type, -1 when there is no source or the file can't be opened
	 * (onError2 also fires), and 0 once decoding is scheduled. Any current item is stopped first.
	 */
	public int openItem(PlayableItem playable) {
		if (!supportsType(playable.getType())) {
			return -2;
		}
		stop();
		item = (TtsItem) playable;
		final int s = session;
		state = SimpleMediaPlayer.PlayState.OPENING;
		post(s, () -> listener.onOpening());
		// A non-empty title is background music. It is opened here but resumed only when the first
		// PCM arrives, and decoding waits startDelay.
		withMusic = item.getTitle() != null && item.getTitle().length() > 0;
		if (withMusic) {
			if (music == null) {
				music = new SimpleMediaPlayer();
			}
			music.setVolume(item.getVolume(), item.getVolume());
			music.open(item.getTitle());
		}
		try {
			if (item instanceof NetTtsItem) {
				source = (AudioPlayer) ((NetTtsItem) item).getListener();
				if (source == null) {
					throw new IOException("no source");
				}
				// progress() ignores lines whose startPosition is still 0.
				ArrayList<LyricLine> lines = ((NetTtsItem) item).getItems();
				if (lines != null) {
					for (LyricLine line : lines) {
						line.startPosition = 0;
					}
				}
				// Network audio arrives through onData into the pipe. With getDetail set, it is
				// also written to that file, which is deleted if playback stops or the write
				// fails.
				input = pipe = new Pipe();
				cache = item.getDetail() != null ? new FileOutputStream(item.getDetail()) : null;
				source.setCallback(this);
				source.setTracks(lines);
				startIndex = playingIndex = source.getCurrentIndex();
				source.play(item.getPath(), 4096, lines != null);
			} else {
				input = new FileInputStream(item.getPath());
			}
		} catch (IOException e) {
			fail(s, -1);
			return -1;
		}
		final InputStream in = input;
		// The posted decode carries the session, so a stop before the delay ends drops it.
		handler.postDelayed(() -> decode(s, in), withMusic ? item.getStartDelay() : 0);
		return 0;
	}

	private void decode(final int s, final InputStream in) {
		if (s != session) {
			return;
		}
		// One AudioTrack is kept across items and seeks, with a buffer of at least 8192 bytes.
		if (track == null) {
			int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
		}
		written = 0;
		final AudioTrack out = track;
		// Decoding runs on its own thread, reading the pipe or file. Each write checks the
		// session, so a stopped run feeds the track nothing more.
		new Thread(() -> {
			final MP3Decoder decoder = new MP3Decoder();
			decoder.setInputStream(in);
			decoder.setOutputStream(new OutputStream() {
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) {
					if (s != session) {
						return;
					}
					// The first PCM of a run triggers started() on the handler, which starts the
					// track and the music.
					if (written == 0) {
						handler.post(() -> started(s));
					}
					out.write(b, off, len);
					written += len;
					progress(s, decoder.getProgress());
				}
			});
			final int result = decoder.start();
			decoder.release();
			handler.post(() -> decoded(s, result));
		}).start();
	}

	/**
	 * Acts only on the current session and only from OPENING.
	 */
	private void started(int s) {
		if (s == session && state == SimpleMediaPlayer.PlayState.OPENING) {
			state = SimpleMediaPlayer.PlayState.PLAYING;
			track.play();
			if (withMusic) {
				music.resume();
			}
			if (listener != null) {
				listener.onStart();
				if (item instanceof NetTtsItem && ((NetTtsItem) item).getItems() != null) {
					listener.onInfo2(startIndex);
				}
			}
		}
	}

	/**
	 * Runs on the decoding thread with the decoder's progress. Picks the last line after
	 * startIndex whose start is reached: starts 0, 100, 250 at 180 give index 1. Only changes are
	 * reported.
	 */
	private void progress(int s, long position) {
		if (!(item instanceof NetTtsItem) || ((NetTtsItem) item).getItems() == null) {
			return;
		}
		ArrayList<LyricLine> lines = ((NetTtsItem) item).getItems();
		int index = startIndex;
		for (int i = startIndex + 1; i < lines.size(); i++) {
			long start = lines.get(i).startPosition;
			if (start > 0 && start <= position) {
				index = i;
			}
		}
		if (index != playingIndex) {
			playingIndex = index;
			final int playing = index;
			post(s, () -> listener.onInfo2(playing));
		}
	}

	/**
	 * A negative result is an error. Otherwise completion is reported after the track drains.
	 */
	private void decoded(int s, int result) {
		if (s != session) {
			return;
		}
		if (result < 0) {
			fail(s, result);
			return;
		}
		// let the track play out what it still holds before stopping it
		long left = Math.max(0, written / 2 - (track.getPlaybackHeadPosition() & 0xffffffffL)) * 1000 / SAMPLE_RATE;
		// E.g. 32000 bytes written (16000 samples) with the head at 8000 leaves 8000 samples, 500
		// ms. The head is read as unsigned 32-bit, and the music's end delay is added when music
		// plays.
		handler.postDelayed(() -> {
			if (s == session) {
				stop();
				if (listener != null) {
					listener.onCompletion2();
				}
			}
		}, left + (withMusic ? item.getEndDelay() : 0));
	}

	private void fail(int s, int code) {
		if (s == session) {
			stop();
			if (listener != null) {
				listener.onError2(code);
			}
		}
	}

	/**
	 * r runs only if the session still matches and a listener is set when it is dequeued.
	 */
	private void post(final int s, final Runnable r) {
		handler.post(() -> {
			if (s == session && listener != null) {
				r.run();
			}
		});
	}

	/**
	 * Called on the source's thread. Fields are read once so a concurrent stop can't null them
	 * mid-call. A failed file write drops the cache, and playback goes on.
	 */
	public void onData(byte[] data, int length) {
		Pipe p = pipe;
		OutputStream c = cache;
		if (c != null) {
			try {
				c.write(data, 0, length);
			} catch (IOException e) {
				closeCache(true);
			}
		}
		if (p != null) {
			p.write(data, length);
		}
	}

	/**
	 * Keeps the cache file. Closing the pipe lets the decoder reach end of stream after the
	 * buffered bytes.
	 */
	public void onCompleted() {
		closeCache(false);
		Pipe p = pipe;
		if (p != null) {
			p.close();
		}
		post(session, () -> listener.onIdle());
	}

	/**
	 * Tagged with the session at the time of the error, so an error from a replaced stream is
	 * dropped.
	 */
	public void onError(final int reason) {
		final int s = session;
		handler.post(() -> fail(s, reason));
	}

	public void onStopped() {
	}

	/**
	 * Synchronized because the source thread and the handler both call it.
	 */
	private synchronized void closeCache(boolean delete) {
		if (cache != null) {
			try {
				cache.close();
			} catch (IOException e) {
				delete = true;
			}
			cache = null;
			if (delete) {
				new File(item.getDetail()).delete();
			}
		}
	}

	public boolean isReady() {
		return state == SimpleMediaPlayer.PlayState.READY;
	}

	// seeks to a percent of the text
	public int seek(int pos) {
		if (item == null || state == SimpleMediaPlayer.PlayState.READY) {
			return -1;
		}
		// For network audio the source decides, and false returns 0 with nothing changed. For a
		// file, pos percent of the bytes is skipped: 50 of a 2 MB file skips 1 MB.
		if (source != null && !source.seek(pos)) {
			return 0;
		}
		closeInput();
		if (source != null) {
			closeCache(true);
			input = pipe = new Pipe();
			startIndex = playingIndex = source.getCurrentIndex();
		} else {
			try {
				input = new FileInputStream(item.getPath());
				input.skip(new File(item.getPath()).length() * pos / 100);
			} catch (IOException e) {
				fail(session, -1);
				return -1;
			}
		}
		// The session is bumped before the flush, so PCM from the old decoding thread is dropped
		// instead of being written after it.
		final int s = ++session;
		if (track != null) {
			track.pause();
			track.flush();
		}
		// Back to OPENING: the first PCM of the new run restarts the track, so even a paused item
		// plays again.
		state = SimpleMediaPlayer.PlayState.OPENING;
		decode(s, input);
		return 0;
	}

	public int seekAndResume(int pos) {
		int re = seek(pos);
		resume();
		return re;
	}

	/**
	 * Only PLAYING pauses. During OPENING this returns false.
	 */
	public boolean pause() {
		if (state != SimpleMediaPlayer.PlayState.PLAYING) {
			return false;
		}
		track.pause();
		if (music != null) {
			music.pause();
		}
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
		if (music != null) {
			music.resume();
		}
		state = SimpleMediaPlayer.PlayState.PLAYING;
		if (listener != null) {
			listener.onResume();
		}
		return true;
	}

	/**
	 * Bumps the session and clears every pending message on the handler, not only this player's.
	 * The source is detached and released, and a partial cache file is deleted. The track is kept
	 * but flushed.
	 */
	public int stop() {
		session++;
		handler.removeCallbacksAndMessages(null);
		if (source != null) {
			source.setCallback(null);
			source.release();
			source = null;
		}
		closeCache(true);
		closeInput();
		if (track != null) {
			track.pause();
			track.flush();
		}
		if (music != null) {
			music.reset(true);
		}
		state = SimpleMediaPlayer.PlayState.READY;
		return 0;
	}

	private void closeInput() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
			pipe = null;
		}
	}

	/**
	 * Also frees the track and music player. Both are created again on demand, so a later openItem
	 * still works.
	 */
	public void release() {
		stop();
		if (track != null) {
			track.release();
			track = null;
		}
		if (music != null) {
			music.destroy();
			music = null;
		}
	}

	public SimpleMediaPlayer.PlayState getState() {
		return state;
	}

	// the length is known only once the whole voice is decoded
	public int getDuration() {
		return 0;
	}

	/**
	 * Based on PCM written, not played, and counted from the last seek: 32000 bytes give 1000 ms.
	 */
	public int getPosition() {
		return (int) (written / 2 * 1000 / SAMPLE_RATE);
	}

	// bytes from the source to the decoder; a reader waiting for data asks the source for its next track
	private class Pipe extends InputStream {
		/**
		 * When space runs out, data is moved to the front. If it still doesn't fit, the buffer
		 * becomes twice the needed size: 10 KB held plus 8 KB new gives 36 KB.
		 */
		private byte[] buffer = new byte[16 * 1024];
		private int start;
		private int end;
		private boolean closed;

		synchronized void write(byte[] data, int length) {
			if (end + length > buffer.length) {
				byte[] b = end - start + length > buffer.length ? new byte[(end - start + length) * 2] : buffer;
				System.arraycopy(buffer, start, b, 0, end - start);
				buffer = b;
				end -= start;
				start = 0;
			}
			System.arraycopy(data, 0, buffer, end, length);
			end += length;
			notifyAll();
		}

		public synchronized void close() {
			closed = true;
			notifyAll();
		}

		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		/**
		 * Blocks until data or close. While empty, it asks the source for its next track and
		 * checks again every 200 ms. Returns -1 only after close with nothing left.
		 */
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			while (start == end && !closed) {
				AudioPlayer s = source;
				if (s != null) {
					s.playNext();
				}
				try {
					wait(200);
				} catch (InterruptedException e) {
					// An interrupt surfaces to the decoder as an I/O error.
					throw new InterruptedIOException();
				}
			}
			if (start == end) {
				return -1;
			}
			int n = Math.min(len, end - start);
			System.arraycopy(buffer, start, b, off, n);
			start += n;
			return n;
		}
	}
}
