/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here).
   synthesizeToUri writes 16 kHz 16-bit mono PCM computed from the text: a tone per character whose pitch follows
   the character, silence for spaces, punctuation and [pNNN] pauses, its length set by the speed parameter; progress
   and completion come on the main thread as the SDK sends them. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechSynthesizer {
	private static final int SAMPLE_RATE = 16000;
	private static final Pattern PAUSE = Pattern.compile("\\[(?:p|dd)(\\d+)\\]");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private volatile boolean destroyed;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int synthesizeToUri(final String text, final String uri, final SynthesizerListener listener) {
		final int speed = clamp(intParam(SpeechConstant.SPEED, 50), 1, 100);
		final int volume = clamp(intParam(SpeechConstant.VOLUME, 50), 0, 100);
		new Thread(new Runnable() {
			public void run() {
				SpeechError error = null;
				if (text == null || text.trim().length() == 0) {
					error = new SpeechError(ErrorCode.ERROR_EMPTY_UTTERANCE);
				} else {
					try {
						OutputStream out = new BufferedOutputStream(new FileOutputStream(uri));
						try {
							write(text, speed, volume, out, listener);
						} finally {
							out.close();
						}
					} catch (IOException e) {
						error = new SpeechError(ErrorCode.ERROR_FILE_ACCESS);
					}
				}
				if (!destroyed) {
					final SpeechError result = error;
					handler.post(new Runnable() {
						public void run() {
							listener.onCompleted(result);
						}
					});
				}
			}
		}).start();
		return ErrorCode.SUCCESS;
	}

	private void write(String text, int speed, int volume, OutputStream out, final SynthesizerListener listener) throws IOException {
		int charSamples = SAMPLE_RATE / 5 * 50 / speed;
		int lastPercent = 0;
		for (int i = 0; i < text.length() && !destroyed; i++) {
			Matcher m = PAUSE.matcher(text).region(i, text.length());
			if (m.lookingAt()) {
				silence(out, SAMPLE_RATE * Integer.parseInt(m.group(1)) / 1000);
				i = m.end() - 1;
			} else if (Character.isLetterOrDigit(text.charAt(i))) {
				double freq = 180 + (text.charAt(i) % 64) * 5;
				for (int s = 0; s < charSamples; s++) {
					int v = (int) (Math.sin(2 * Math.PI * freq * s / SAMPLE_RATE) * volume * 300);
					out.write(v & 0xff);
					out.write((v >> 8) & 0xff);
				}
			} else {
				silence(out, charSamples * 3 / 4);
			}
			final int percent = (i + 1) * 100 / text.length();
			final int end = i + 1;
			if (percent >= lastPercent + 10 || end == text.length()) {
				lastPercent = percent;
				handler.post(new Runnable() {
					public void run() {
						if (!destroyed) {
							listener.onBufferProgress(percent, 0, end, null);
						}
					}
				});
			}
		}
	}

	private static void silence(OutputStream out, int samples) throws IOException {
		out.write(new byte[samples * 2]);
	}

	private int intParam(String key, int def) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	public boolean destroy() {
		destroyed = true;
		return true;
	}
}
