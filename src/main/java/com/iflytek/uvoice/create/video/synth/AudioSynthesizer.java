package com.iflytek.uvoice.create.video.synth;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.iflytek.codec.MP3Decoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频的音频：把背景音乐和配音混成一个音频文件(16位单声道WAV)，再与视频合成输出文件。
 * MP3音轨用MP3Decoder解码，.pcm音轨是TTS输出的16kHz单声道PCM。
 * avi视频(MovUser生成)直接写入PCM音频流；MediaCodec生成的视频(mp4)把音频编码成AAC后由MediaMuxer合成。
 */
public class AudioSynthesizer {
	private static final int RATE = 44100;
	private static final int TTS_RATE = 16000;

	/**
	 * Mixes every track into one 16-bit mono WAV at RATE, as long as the segments combined.
	 * Returns the file path, or null if there are no tracks, the total duration is not positive,
	 * any track fails to decode, or writing fails.
	 */
	public String synthesize(List<SynthParams.AudioTrack> tracks, int[] segments, String outputDir) {
		int duration = 0;
		if (segments != null) {
			for (int segment : segments) {
				duration += segment;
			}
		}
		if (duration <= 0 || tracks == null) {
			return null;
		}
		// This is the sample count for the whole video. For example, 5000 ms becomes 5000 * 44100
		// / 1000 = 220500 samples.
		int total = (int) ((long) duration * RATE / 1000);
		// The mix is summed in int so that overlapping tracks do not wrap around. Values are
		// clamped to 16 bits only when written out.
		int[] mix = new int[total];
		for (SynthParams.AudioTrack track : tracks) {
			short[] samples = decode(track.path);
			if (samples == null) {
				return null;
			}
			// A file that decodes to no samples is skipped, while a decode failure (null) aborts
			// the whole mix.
			if (samples.length == 0) {
				continue;
			}
			int start = (int) ((long) Math.max(0, track.begin) * RATE / 1000);
			// When end is not after begin, the track runs to the end of the video. The end is
			// always capped at total.
			int end = track.end > track.begin ? Math.min(total, (int) ((long) track.end * RATE / 1000)) : total;
			// A looping track repeats through the sample index modulo its length. A non-looping
			// track stops at its own end. If start is at or after end, length is not positive and
			// nothing is added.
			int length = track.loop ? end - start : Math.min(samples.length, end - start);
			for (int i = 0; i < length; i++) {
				mix[start + i] += (int) (samples[i % samples.length] * track.volume);
			}
		}
		String path = outputDir + "mix.wav";
		try {
			RandomAccessFile wav = new RandomAccessFile(path, "rw");
			try {
				wav.setLength(0);
				byte[] data = new byte[total * 2];
				for (int i = 0; i < total; i++) {
					// The sum is clamped to the short range before being split into little-endian
					// bytes.
					int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
					data[2 * i] = (byte) v;
					data[2 * i + 1] = (byte) (v >> 8);
				}
				writeWavHeader(wav, data.length);
				wav.write(data);
			} finally {
				wav.close();
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	/**
	 * 音视频合成，输出到 outputDir + muxOption + (.avi|.mp4)
	 *
	 * @return 0 成功
	 */
	public int mux(String audioPath, String videoPath, String outputDir, String videoFormat, String muxOption) {
		// The return codes are 0 on success, -1 when there is no audio data or the video can't be
		// used, -2 on an I/O error, and -3 on a runtime error from the media framework.
		String name = outputDir + (muxOption != null ? muxOption : "output");
		try {
			short[] pcm = readWav(audioPath);
			if (pcm == null) {
				return -1;
			}
			if ("avi".equals(videoFormat)) {
				return muxAvi(pcm, videoPath, name + ".avi");
			}
			return muxMp4(pcm, videoPath, name + ".mp4");
		} catch (IOException e) {
			return -2;
		} catch (RuntimeException e) {
			return -3;
		}
	}

	// 解码成RATE采样率的单声道采样
	private short[] decode(String path) {
		// A null result makes synthesize abandon the whole mix.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			// The format is chosen by file extension only. A file ending in .pcm is taken as raw
			// little-endian 16 kHz mono, and anything else is decoded as MP3.
			if (path.endsWith(".pcm")) {
				byte[] data = readAll(new FileInputStream(path));
				return resample(toShorts(data, data.length / 2), TTS_RATE, 1);
			}
			// The sample rate and channel count come from the frame header, since the decoder
			// output is raw PCM with no format information.
			int[] format = mp3Format(path);
			if (format == null) {
				return null;
			}
			MP3Decoder decoder = new MP3Decoder();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			int result;
			try {
				decoder.setInputStream(in);
				decoder.setOutputStream(out);
				result = decoder.start();
			} finally {
				decoder.release();
				in.close();
			}
			if (result != 0) {
				return null;
			}
			byte[] data = out.toByteArray();
			return resample(toShorts(data, data.length / 2), format[0], format[1]);
		} catch (IOException e) {
			return null;
		}
	}

	// 第一个MP3帧头里的采样率和声道数
	private static int[] mp3Format(String path) throws IOException {
		byte[] b = readAll(new FileInputStream(path));
		int i = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			// The ID3v2 tag size is four syncsafe bytes of 7 bits each and excludes the 10-byte
			// tag header, so the scan starts just past the tag.
			i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		int[] rates = {44100, 48000, 32000};
		for (; i + 3 < b.length; i++) {
			// This looks for an 11-bit frame sync.
			if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0) {
				int version = (b[i + 1] >> 3) & 3;
				int rateIndex = (b[i + 2] >> 2) & 3;
				// Version value 1, sample-rate index 3 and layer value 0 are reserved, so such
				// matches are treated as false syncs.
				if (version == 1 || rateIndex == 3 || ((b[i + 1] >> 1) & 3) == 0) {
					continue;
				}
				// MPEG-2 halves the MPEG-1 rate and MPEG-2.5 quarters it. For example, version 2
				// with index 0 gives 44100 >> 1 = 22050.
				int rate = rates[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
				// Channel mode 3 is mono, and every other mode has two channels.
				return new int[] {rate, ((b[i + 3] >> 6) & 3) == 3 ? 1 : 2};
			}
		}
		return null;
	}

	private static short[] toShorts(byte[] data, int count) {
		short[] s = new short[count];
		for (int i = 0; i < count; i++) {
			// The high byte is left signed so that the sign of the sample carries over.
			s[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		}
		return s;
	}

	// 混成单声道并线性插值到RATE
	private static short[] resample(short[] in, int rate, int channels) {
		int frames = in.length / channels;
		// For example, 16000 frames at 16 kHz become 16000 * 44100 / 16000 = 44100 output samples.
		int count = (int) ((long) frames * RATE / rate);
		short[] out = new short[count];
		for (int i = 0; i < count; i++) {
			double pos = (double) i * rate / RATE;
			int k = (int) pos;
			double f = pos - k;
			// The next frame is clamped to the last one so the final output samples never read
			// past the input. When there are no frames, count is 0 and the loop does not run.
			int next = Math.min(k + 1, frames - 1);
			double a = 0, b = 0;
			for (int c = 0; c < channels; c++) {
				// Interleaved channels are summed here and averaged on the next lines, which gives
				// mono.
				a += in[k * channels + c];
				b += in[next * channels + c];
			}
			out[i] = (short) ((a + (b - a) * f) / channels);
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeWavHeader(RandomAccessFile f, int dataSize) throws IOException {
		f.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		// The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
		// bytes plus the data.
		le(f, 36 + dataSize);
		f.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(f, 16);
		// The header is PCM (1) and mono (1), with a byte rate of RATE * 2, a block align of 2 and
		// 16 bits per sample, which matches the data synthesize writes.
		le16(f, 1);
		le16(f, 1);
		le(f, RATE);
		le(f, RATE * 2);
		le16(f, 2);
		le16(f, 16);
		f.write("data".getBytes(StandardCharsets.US_ASCII));
		le(f, dataSize);
	}

	// 读取synthesize写出的WAV
	private static short[] readWav(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		byte[] b = readAll(new FileInputStream(path));
		// Chunks start after the 12-byte RIFF/WAVE header. Each chunk is padded to an even size.
		for (int i = 12; i + 8 <= b.length; ) {
			String id = new String(b, i, 4, StandardCharsets.US_ASCII);
			int size = intAt(b, i + 4);
			if ("data".equals(id)) {
				// The length is capped at the bytes actually present, so a truncated file gives a
				// shorter array instead of an out-of-bounds read.
				short[] s = new short[Math.min(size, b.length - i - 8) / 2];
				for (int k = 0; k < s.length; k++) {
					s[k] = (short) ((b[i + 8 + 2 * k] & 0xff) | (b[i + 9 + 2 * k] << 8));
				}
				return s;
			}
			i += 8 + size + (size & 1);
		}
		return null;
	}

	private static int intAt(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}

	private static String fourcc(RandomAccessFile f) throws IOException {
		byte[] b = new byte[4];
		f.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	private static int readLe(RandomAccessFile f) throws IOException {
		byte[] b = new byte[4];
		f.readFully(b);
		return intAt(b, 0);
	}

	private static void le(RandomAccessFile f, int v) throws IOException {
		f.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
	}

	private static void le16(RandomAccessFile f, int v) throws IOException {
		f.write(new byte[] {(byte) v, (byte) (v >> 8)});
	}

	private static void header(RandomAccessFile f, String id, int size) throws IOException {
		f.write(id.getBytes(StandardCharsets.US_ASCII));
		le(f, size);
	}

	/**
	 * 在AVI里加入PCM音频流：复制视频流头和每一帧，每帧之后交错写入对应时长的音频
	 */
	private int muxAvi(short[] pcm, String videoPath, String outPath) throws IOException {
		RandomAccessFile in = new RandomAccessFile(videoPath, "r");
		RandomAccessFile out = null;
		try {
			if (!"RIFF".equals(fourcc(in)) || readLe(in) < 0 || !"AVI ".equals(fourcc(in))) {
				return -1;
			}
			int usPerFrame = 0, width = 0, height = 0;
			byte[] videoStrl = null;
			List<long[]> frames = new ArrayList<long[]>();
			long length = in.length();
			while (in.getFilePointer() + 8 <= length) {
				String id = fourcc(in);
				int size = readLe(in);
				// Chunk sizes are padded to an even length.
				long next = in.getFilePointer() + size + (size & 1);
				if ("LIST".equals(id)) {
					String type = fourcc(in);
					while (in.getFilePointer() + 8 <= next) {
						long pos = in.getFilePointer();
						String sub = fourcc(in);
						int subSize = readLe(in);
						if ("hdrl".equals(type) && "avih".equals(sub)) {
							usPerFrame = readLe(in);
							// Width is at offset 32 within the avih data, following six fields
							// after the microseconds-per-frame value.
							in.seek(pos + 8 + 32);
							width = readLe(in);
							height = readLe(in);
						} else if ("hdrl".equals(type) && "LIST".equals(sub) && videoStrl == null) {
							videoStrl = new byte[subSize + 8];
							in.seek(pos);
							in.readFully(videoStrl);
						} else if ("movi".equals(type) && (sub.endsWith("dc") || sub.endsWith("db"))) {
							// Each entry stores the chunk position (at its id) and data size, for
							// video chunks ending in dc or db.
							frames.add(new long[] {pos, subSize});
						}
						in.seek(pos + 8 + subSize + (subSize & 1));
					}
				}
				in.seek(next);
			}
			if (videoStrl == null || usPerFrame <= 0 || frames.isEmpty()) {
				return -1;
			}
			int count = frames.size();
			// Audio is cut to the video length. At 66666 µs per frame, each frame covers about
			// 2939 samples.
			int samples = (int) Math.min(pcm.length, (long) count * usPerFrame * RATE / 1000000);
			out = new RandomAccessFile(outPath, "rw");
			out.setLength(0);
			// The RIFF size is written as a placeholder here and patched once the file is
			// complete.
			header(out, "RIFF", 0);
			out.write("AVI ".getBytes(StandardCharsets.US_ASCII));
			// The size is 4 for "hdrl", plus 64 for avih (8 + 56), the copied video strl, 12 for
			// the audio LIST header and "strl", 64 for strh and 26 for strf.
			header(out, "LIST", 4 + 64 + videoStrl.length + 12 + 64 + 26);
			out.write("hdrl".getBytes(StandardCharsets.US_ASCII));
			header(out, "avih", 56);
			// Flag 0x10 marks that an idx1 index follows. The stream count is 2.
			int[] avih = {usPerFrame, 0, 0, 0x10, count, 0, 2, 0, width, height, 0, 0, 0, 0};
			for (int v : avih) {
				le(out, v);
			}
			out.write(videoStrl);
			header(out, "LIST", 4 + 64 + 26);
			out.write("strl".getBytes(StandardCharsets.US_ASCII));
			header(out, "strh", 56);
			out.write("auds".getBytes(StandardCharsets.US_ASCII));
			// Rate divided by scale is 88200 / 2 = 44100 units per second, one unit per 2-byte
			// sample. The length is the audio sample count.
			int[] strh = {0, 0, 0, 0, 2, RATE * 2, 0, samples, 0, -1, 2, 0, 0};
			for (int v : strh) {
				le(out, v);
			}
			header(out, "strf", 18);
			le16(out, 1);
			le16(out, 1);
			le(out, RATE);
			le(out, RATE * 2);
			le16(out, 2);
			le16(out, 16);
			// This is the cbSize field, which is 0 for PCM.
			le16(out, 0);
			long movi = out.getFilePointer();
			// The movi size is a placeholder that gets patched after all chunks are written.
			header(out, "LIST", 0);
			out.write("movi".getBytes(StandardCharsets.US_ASCII));
			List<int[]> index = new ArrayList<int[]>();
			int written = 0;
			for (int k = 0; k < count; k++) {
				long[] frame = frames.get(k);
				byte[] chunk = new byte[(int) frame[1] + 8];
				in.seek(frame[0]);
				in.readFully(chunk);
				// Index offsets are relative to the "movi" fourcc, which sits 8 bytes after the
				// LIST start.
				index.add(new int[] {0, (int) (out.getFilePointer() - movi - 8), (int) frame[1]});
				out.write(chunk);
				if ((frame[1] & 1) != 0) {
					out.write(0);
				}
				// The last frame takes all remaining samples so that rounding never drops the
				// tail. Audio chunks hold an even number of bytes and need no padding.
				int upTo = k == count - 1 ? samples : (int) Math.min(samples, (long) (k + 1) * usPerFrame * RATE / 1000000);
				if (upTo > written) {
					byte[] data = new byte[(upTo - written) * 2];
					for (int i = 0; i < upTo - written; i++) {
						data[2 * i] = (byte) pcm[written + i];
						data[2 * i + 1] = (byte) (pcm[written + i] >> 8);
					}
					index.add(new int[] {1, (int) (out.getFilePointer() - movi - 8), data.length});
					header(out, "01wb", data.length);
					out.write(data);
					written = upTo;
				}
			}
			long end = out.getFilePointer();
			out.seek(movi + 4);
			le(out, (int) (end - movi - 8));
			out.seek(end);
			header(out, "idx1", index.size() * 16);
			for (int[] entry : index) {
				out.write((entry[0] == 0 ? "00dc" : "01wb").getBytes(StandardCharsets.US_ASCII));
				// Flag 0x10 marks every entry as a key frame.
				le(out, 0x10);
				le(out, entry[1]);
				le(out, entry[2]);
			}
			long size = out.getFilePointer();
			out.seek(4);
			le(out, (int) (size - 8));
			return 0;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * MediaCodec把音频编码成AAC，与VideoEncoder输出的H.264视频轨一起写入mp4
	 */
	private int muxMp4(short[] pcm, String videoPath, String outPath) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		MediaCodec encoder = null;
		try {
			extractor.setDataSource(videoPath);
			int videoIndex = -1;
			MediaFormat videoFormat = null;
			// Only the first video track is copied.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat f = extractor.getTrackFormat(i);
				String mime = f.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("video/")) {
					videoIndex = i;
					videoFormat = f;
					break;
				}
			}
			if (videoIndex < 0) {
				return -1;
			}
			extractor.selectTrack(videoIndex);
			muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// The muxer can only start once both tracks are added. The audio track appears when
			// the encoder reports its output format.
			int videoTrack = muxer.addTrack(videoFormat);
			int audioTrack = -1;
			MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
			audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int fed = 0;
			boolean inputDone = false;
			while (true) {
				if (!inputDone) {
					int in = encoder.dequeueInputBuffer(10000);
					if (in >= 0) {
						ByteBuffer buffer = encoder.getInputBuffer(in);
						buffer.clear();
						// Each input buffer takes whole 16-bit samples.
						int n = Math.min(pcm.length - fed, buffer.remaining() / 2);
						for (int i = 0; i < n; i++) {
							buffer.put((byte) pcm[fed + i]);
							buffer.put((byte) (pcm[fed + i] >> 8));
						}
						// The timestamp comes from the samples fed so far, so 44100 samples give
						// 1,000,000 µs.
						long pts = (long) fed * 1000000 / RATE;
						fed += n;
						inputDone = fed >= pcm.length;
						// The end-of-stream flag goes on the buffer holding the last samples. An
						// empty pcm queues it right away with size 0.
						encoder.queueInputBuffer(in, 0, n * 2, pts, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}
				int outIndex = encoder.dequeueOutputBuffer(info, 10000);
				if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					audioTrack = muxer.addTrack(encoder.getOutputFormat());
					muxer.start();
				} else if (outIndex >= 0) {
					ByteBuffer data = encoder.getOutputBuffer(outIndex);
					// Codec config buffers are skipped because the output format already carries
					// them. Nothing is written before the audio track exists.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && audioTrack >= 0) {
						muxer.writeSampleData(audioTrack, data, info);
					}
					encoder.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
			// The encoder never reported a format, so the muxer was never started.
			if (audioTrack < 0) {
				return -1;
			}
			// Video samples are copied into a 1 MB buffer after all the audio is written.
			ByteBuffer sample = ByteBuffer.allocate(1024 * 1024);
			MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
			int size;
			while ((size = extractor.readSampleData(sample, 0)) >= 0) {
				videoInfo.set(0, size, extractor.getSampleTime(),
						(extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				muxer.writeSampleData(videoTrack, sample, videoInfo);
				extractor.advance();
			}
			muxer.stop();
			return 0;
		} finally {
			extractor.release();
			if (encoder != null) {
				encoder.release();
			}
			if (muxer != null) {
				muxer.release();
			}
		}
	}
}
