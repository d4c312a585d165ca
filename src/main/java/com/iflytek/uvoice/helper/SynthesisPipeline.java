package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.codec.MP3Decoder;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.http.request.WorksAudioUploadRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * 离线发音人作品在设备上生成：合成语音(16kHz单声道PCM)，混入背景音乐写成作品音频(WAV)，再上传得到作品音频地址 synthInfo.outputUrl。
 * advance() 进入下一步；某步失败时回调 onStage(该步)，全部完成后在主线程回调 onComplete()。
 */
public class SynthesisPipeline implements TtsSynthesizer.SynthCallback, HttpResponseListener {

	public interface SynthesisListener {
		void onStage(int stage);

		void onProgress(int progress);

		void onComplete();
	}

	public static final int STAGE_SYNTH = 0;
	public static final int STAGE_MIX = 1;
	public static final int STAGE_UPLOAD = 2;
	private static final int SAMPLE_RATE = 16000;
	private static final float MUSIC_VOLUME = 0.3f;

	private final Context context;
	private final SynthInfo synthInfo;
	private final SynthesisListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int stage = -1;
	private volatile boolean released;
	private TtsSynthesizer synthesizer;
	private WorksAudioUploadRequest uploadRequest;

	public SynthesisPipeline(Context context, SynthInfo synthInfo, SynthesisListener listener) {
		this.context = context.getApplicationContext();
		this.synthInfo = synthInfo;
		this.listener = listener;
	}

	/**
	 * Stage starts at -1 and only ever goes up. Calling advance() again after a failure moves to
	 * the following step.
	 */
	public void advance() {
		if (released) {
			return;
		}
		stage++;
		if (stage == STAGE_SYNTH) {
			synthesizer = new TtsSynthesizer(context, this);
			synthesizer.start(synthInfo);
		} else if (stage == STAGE_MIX) {
			listener.onProgress(80);
			// The mix step runs off the main thread. On failure, the listener is called from this
			// worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (writeOutput()) {
						next();
					} else {
						fail(STAGE_MIX);
					}
				}
			}).start();
		} else if (stage == STAGE_UPLOAD) {
			listener.onProgress(90);
			uploadRequest = new WorksAudioUploadRequest(this, synthInfo.cacheOutPutPath);
			uploadRequest.postRequest(context);
		} else {
			// Stage 3 and above means every step is done.
			listener.onProgress(100);
			listener.onComplete();
		}
	}

	public void release() {
		released = true;
		// Drops any advance() already posted by next(), so no step starts after release.
		handler.removeCallbacksAndMessages(null);
		if (synthesizer != null) {
			synthesizer.destroy();
			synthesizer = null;
		}
		if (uploadRequest != null) {
			uploadRequest.cancel();
			uploadRequest = null;
		}
	}

	/**
	 * Stage changes always go through the main looper, even when triggered from the mix thread or
	 * a synthesizer callback.
	 */
	private void next() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				advance();
			}
		});
	}

	private void fail(int failedStage) {
		if (!released) {
			listener.onStage(failedStage);
		}
	}

	@Override
	public void onProgress(int value) {
		if (!released) {
			// Synthesis reports 0–100, mapped onto 0–80 of the overall progress, e.g. 50 becomes
			// 40.
			listener.onProgress(value * 80 / 100);
		}
	}

	@Override
	public void onFinished() {
		synthesizer = null;
		next();
	}

	@Override
	public void onError() {
		fail(STAGE_SYNTH);
	}

	@Override
	public void onFailed() {
		fail(STAGE_SYNTH);
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		uploadRequest = null;
		if (released) {
			return;
		}
		String url = null;
		if (errorType == 0 && response instanceof BaseResponse && ((BaseResponse) response).requestSuccess()
				&& StringUtils.isNotEmpty(((BaseResponse) response).body)) {
			// The body must be JSON with audio_url. A missing or empty URL counts as an upload
			// failure.
			url = JSONObject.parseObject(((BaseResponse) response).body).getString("audio_url");
		}
		if (StringUtils.isNotEmpty(url)) {
			synthInfo.outputUrl = url;
			next();
		} else {
			fail(STAGE_UPLOAD);
		}
	}

	private boolean writeOutput() {
		try {
			// The voice file is raw 16-bit little-endian PCM. A trailing odd byte is dropped.
			ByteBuffer voice = ByteBuffer.wrap(Files.readAllBytes(new File(synthInfo.cacheFilePath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
			short[] music = decodeMusic(synthInfo.mBgMusic_path);
			int samples = voice.capacity() / 2;
			// A 44-byte WAV header precedes the data. RIFF size = 36 + data bytes, and the format
			// is PCM, mono, 16 kHz, 32000 bytes/s, block align 2, 16 bits.
			ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
			out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
					.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
			// The output is exactly as long as the voice. Music is looped or cut to fit, added at
			// 30% volume, and clamped to 16 bits, e.g. 30000 + 0.3×10000 = 33000 becomes 32767.
			for (int i = 0; i < samples; i++) {
				int value = voice.getShort(i * 2);
				if (music != null && music.length > 0) {
					value += (int) (music[i % music.length] * MUSIC_VOLUME);
				}
				out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
			}
			FileOutputStream file = new FileOutputStream(synthInfo.cacheOutPutPath);
			try {
				file.write(out.array());
			} finally {
				file.close();
			}
			return true;
		} catch (IOException | RuntimeException | LinkageError e) {
			e.printStackTrace();
			return false;
		}
	}

	// 背景音乐解码后转成16kHz单声道
	private static short[] decodeMusic(String path) {
		// Null means voice-only output. This happens for a missing file, a read error, or no valid
		// frame header.
		if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		byte[] mp3;
		try {
			mp3 = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
		int[] format = mp3Format(mp3);
		if (format == null) {
			return null;
		}
		MP3Decoder decoder = new MP3Decoder();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		decoder.setInputStream(new ByteArrayInputStream(mp3));
		decoder.setOutputStream(pcm);
		decoder.start();
		decoder.release();
		ByteBuffer in = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		int rate = format[0], channels = format[1];
		// Decoded PCM is read as 16-bit interleaved frames using the channel count from the first
		// header.
		int frames = in.capacity() / 2 / channels;
		// This is nearest-earlier-sample resampling with channels averaged. For example, 10 s of
		// 44100 Hz stereo (441000 frames) gives 160000 samples, and output 1 reads frame 2. Long
		// arithmetic keeps i×rate from overflowing.
		short[] out = new short[(int) ((long) frames * SAMPLE_RATE / rate)];
		for (int i = 0; i < out.length; i++) {
			int frame = (int) ((long) i * rate / SAMPLE_RATE);
			int sum = 0;
			for (int c = 0; c < channels; c++) {
				sum += in.getShort((frame * channels + c) * 2);
			}
			out[i] = (short) (sum / channels);
		}
		return out;
	}

	// 第一个MPEG音频帧头里的采样率和声道数
	private static int[] mp3Format(byte[] b) {
		int i = 0;
		// This skips an ID3v2 tag: a 10-byte header plus a size stored as four 7-bit bytes. For
		// example, 00 00 02 01 gives 257, so the scan starts at 267.
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			i = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
		}
		for (; i + 3 < b.length; i++) {
			int version = (b[i + 1] >> 3) & 3, layer = (b[i + 1] >> 1) & 3, rateIndex = (b[i + 2] >> 2) & 3;
			// A header needs 11 sync bits, a non-reserved version and layer, a rate index other
			// than 3, and a bitrate index other than 15.
			if ((b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE0) == 0xE0 && version != 1 && layer != 0 && rateIndex != 3
					&& ((b[i + 2] >> 4) & 0xF) != 0xF) {
				// Version 3 uses the base rate, 2 halves it and 0 quarters it. For example, index
				// 0 at version 2 gives 22050.
				int rate = new int[]{44100, 48000, 32000}[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
				// Channel mode 3 is mono, and every other mode counts as two channels.
				return new int[]{rate, ((b[i + 3] >> 6) & 3) == 3 ? 1 : 2};
			}
		}
		return null;
	}
}
