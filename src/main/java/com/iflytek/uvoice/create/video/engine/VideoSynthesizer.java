package com.iflytek.uvoice.create.video.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.Video;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.video.synth.SynthParams;
import com.iflytek.uvoice.helper.TtsSynthesizer;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地视频合成：按素材包(config/video/subtitle/dubbing)和用户替换的图片、文字排出各段画面和字幕，
 * 用TTS合成替换后的配音，再交给SynthVideoService生成视频、混音并合成输出文件。
 */
public class VideoSynthesizer {

	public interface VideoSynthesizerListener {
		void onSynthesized(String path);

		void onSynthProgress(int progress);

		// 合成失败
		void onUploadFailed();
	}

	/**
	 * Matches "${id:text}". fill looks up by the text in group 2, not by the id.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}:]*):([^}]*)\\}");
	/**
	 * Matches "[1000-3000]caption": group 1 is begin, group 2 is end, group 3 is the caption.
	 */
	private static final Pattern FRAME = Pattern.compile("^\\[(\\d+)-(\\d+)\\](.*)$");

	// 图片素材的位置数据(带装饰框的模板)
	public Poi_data config;

	private final Context context;
	private final VideoTemplate template;
	private final VideoSynthesizerListener listener;
	/**
	 * Progress and failure reach the listener on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideotmpConfig templateConfig;
	private int position;
	private String outputDir;
	private SynthParams params;
	private List<Dubbing.Clip> voices;
	private int voiceIndex;
	private TtsSynthesizer tts;
	private boolean mediaCodec;
	/**
	 * Read from TTS callbacks and the receiver, and cleared by cancel and fail.
	 */
	private volatile boolean running;
	private BroadcastReceiver receiver;

	public VideoSynthesizer(Context context, VideoTemplate template, VideoSynthesizerListener listener) {
		this.context = context.getApplicationContext();
		this.template = template;
		this.listener = listener;
	}

	public void setConfig(VideotmpConfig templateConfig) {
		this.templateConfig = templateConfig;
		// Reset on every call. It is rebuilt only when the poi file reads as a JSON object.
		config = null;
		if (templateConfig != null && StringUtils.isNotEmpty(templateConfig.poi_data_file)) {
			String text = TextFileUtils.readText(template.mMaterialFilePath + templateConfig.poi_data_file);
			JSONObject json = text != null ? JSON.parseObject(text) : null;
			if (json != null) {
				List<String> names = new ArrayList<String>();
				// Names are taken from image materials with poi_data, in material order.
				for (Material m : templateConfig.materials) {
					if (m instanceof ImageMaterial && StringUtils.isNotEmpty(((ImageMaterial) m).poi_data)) {
						names.add(((ImageMaterial) m).poi_data);
					}
				}
				config = new Poi_data(names, json);
			}
		}
	}

	// 预览播放到的位置
	public void setPosition(int position) {
		this.position = position;
	}

	public String getOutputDir() {
		if (outputDir == null) {
			// One directory per template, created on first use.
			outputDir = GlobalConfig.getInstance().getSynthDir() + "video" + File.separator + template.id + File.separator;
			new File(outputDir).mkdirs();
		}
		return outputDir;
	}

	public void start(VideotmpConfig templateConfig, boolean watermark) {
		// Cancelling first destroys the TTS, unregisters the receiver and stops the service from
		// any earlier run.
		cancel();
		// Parses again only for a different config object.
		if (templateConfig != this.templateConfig) {
			setConfig(templateConfig);
		}
		params = buildParams(watermark);
		if (params == null) {
			fail();
			return;
		}
		running = true;
		// The receiver is registered before the first voice so no service broadcast is missed.
		registerReceiver();
		voiceIndex = 0;
		// Progress bands: TTS fills 0–20, service progress 20–90, synthvideo gives 90, mix gives
		// 100.
		progress(0);
		nextVoice();
	}

	public void cancel() {
		if (tts != null) {
			tts.destroy();
			tts = null;
		}
		// Uses finish rather than fail, so the listener is not told.
		finish();
	}

	public void release() {
		cancel();
	}

	private SynthParams buildParams(boolean watermark) {
		if (templateConfig == null || template == null || template.mMaterialFilePath == null) {
			return null;
		}
		String dir = template.mMaterialFilePath;
		Video video = parse(dir + VideotmpConfig.VIDEO_FILENAME, Video.class);
		Dubbing dubbing = parse(dir + VideotmpConfig.DUBBING_FILENAME, Dubbing.class);
		int duration = templateConfig.duration;
		// Duration comes from the config, then the dubbing file, then template.video_duration.
		if (duration <= 0 && dubbing != null) {
			duration = dubbing.getDuration();
		}
		if (duration <= 0) {
			duration = (int) template.video_duration;
		}
		List<String> images = new ArrayList<String>();
		if (video != null && video.layerSize() > 0) {
			video.parserVideo();
			for (Video.Layer layer : video.layers) {
				// Layer images are used in layer order. Layers without an image are skipped.
				String image = findImage(layer.mId, layer.defaultimage);
				if (image != null) {
					images.add(image);
				}
			}
		} else {
			for (Material m : templateConfig.materials) {
				if (m instanceof ImageMaterial) {
					images.add(findImage(null, new File(m.edit_ref).getName()));
				}
			}
		}
		// A null result makes start report failure.
		if (images.isEmpty() || duration <= 0) {
			return null;
		}
		// 时间轴按画面切换和字幕起止切分成段
		TreeSet<Integer> cuts = new TreeSet<Integer>();
		// The TreeSet sorts and removes duplicates. For a duration of 9000 and 3 images the cuts
		// are 0, 3000, 6000 and 9000, plus every subtitle start and end.
		cuts.add(0);
		cuts.add(duration);
		for (int i = 1; i < images.size(); i++) {
			cuts.add(duration * i / images.size());
		}
		List<int[]> ranges = new ArrayList<int[]>();
		List<String> lines = new ArrayList<String>();
		String subtitle = TextFileUtils.readText(dir + VideotmpConfig.SUBTITLE_FILENAME);
		if (subtitle != null) {
			for (String line : subtitle.split("\r?\n")) {
				Matcher m = FRAME.matcher(line.trim());
				if (m.matches()) {
					// Subtitle times past the duration are clamped to it.
					int begin = Math.min(duration, Integer.parseInt(m.group(1)));
					int end = Math.min(duration, Integer.parseInt(m.group(2)));
					ranges.add(new int[] {begin, end});
					lines.add(fill(m.group(3)));
					cuts.add(begin);
					cuts.add(end);
				}
			}
		}
		Integer[] points = cuts.toArray(new Integer[0]);
		// One segment per pair of neighbouring cut points.
		int count = points.length - 1;
		SynthParams p = new SynthParams();
		p.outputDir = getOutputDir();
		p.title = template.name;
		p.withWatermark = watermark;
		// The timestamp names the output file the mix step produces.
		p.muxOption = "video_" + System.currentTimeMillis();
		p.imagePaths = new String[count];
		p.captions = new String[count];
		p.effects = new int[count];
		p.segments = new int[count];
		int lastImage = 0;
		for (int i = 0; i < count; i++) {
			int begin = points[i];
			// Long math avoids overflow. For a duration of 10 and 3 images the cuts are 3 and 6,
			// and begin 3 gives (4*3-1)/10 = 1, so each floored cut starts the next image.
			int image = (int) ((((long) begin + 1) * images.size() - 1) / duration);
			p.imagePaths[i] = images.get(image);
			// Effect 1 marks a segment whose image differs from the one before. The first segment
			// is 0.
			p.effects[i] = image != lastImage ? 1 : 0;
			lastImage = image;
			p.segments[i] = points[i + 1] - begin;
			p.captions[i] = "";
			for (int k = 0; k < ranges.size(); k++) {
				// Takes the last subtitle whose [begin, end) covers the segment start, so later
				// lines win overlaps.
				if (ranges.get(k)[0] <= begin && begin < ranges.get(k)[1]) {
					p.captions[i] = lines.get(k);
				}
			}
		}
		voices = new ArrayList<Dubbing.Clip>();
		if (dubbing != null) {
			if (StringUtils.isNotEmpty(dubbing.getBgm())) {
				dubbing.setBgmPath(dir);
				// Background music covers the whole video and loops. The voice track below does
				// not loop.
				addTrack(p, dubbing.mBgmPath, 0, 0, 1.0f, true);
			}
			if (StringUtils.isNotEmpty(dubbing.getVoice())) {
				dubbing.setVoicePath(dir);
				addTrack(p, dubbing.mVoicePath, 0, 0, 1.0f, false);
			}
			// The clip list is parsed after the full-length tracks are added.
			dubbing.parser();
			if (dubbing.clips != null) {
				voices.addAll(dubbing.clips);
			}
		}
		return p;
	}

	private static <T> T parse(String path, Class<T> type) {
		String text = TextFileUtils.readText(path);
		try {
			return text != null ? JSON.parseObject(text, type) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void addTrack(SynthParams p, String path, int begin, int end, float volume, boolean loop) {
		// A missing file is skipped without notice.
		if (FileUtils.isFileExists(path)) {
			SynthParams.AudioTrack track = new SynthParams.AudioTrack();
			track.path = path;
			track.begin = begin;
			track.end = end;
			track.volume = volume;
			track.loop = loop;
			p.audioTracks.add(track);
		}
	}

	// 画面用的图片：用户替换过的图片，否则是素材包里的原图
	private String findImage(String id, String defaultImage) {
		// Matches on id equal to source, or edit_ref ending with the default file name. The first
		// match wins, and a replaced image is preferred.
		for (Material m : templateConfig.materials) {
			if (m instanceof ImageMaterial && ((id != null && id.equals(m.source))
					|| (defaultImage != null && m.edit_ref != null && m.edit_ref.endsWith(defaultImage)))) {
				ImageMaterial image = (ImageMaterial) m;
				return StringUtils.isNotEmpty(image.mDesImgPath) ? image.mDesImgPath : image.edit_ref;
			}
		}
		String path = defaultImage != null ? template.mMaterialFilePath + defaultImage : null;
		// The package image is used only if it exists, otherwise null.
		return FileUtils.isFileExists(path) ? path : null;
	}

	// 把 ${id:默认文字} 换成用户修改后的文字
	private String fill(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = m.group(2);
			for (Material material : templateConfig.materials) {
				if (material instanceof TextMaterial) {
					TextMaterial t = (TextMaterial) material;
					// Replaced only when the material was modified and its first replaceable text
					// equals the default. Otherwise the default stays.
					if (t.hasModify() && t.replaceable != null && t.replaceable.length > 0 && value.equals(t.replaceable[0])) {
						value = t.mDesReplaceable;
						break;
					}
				}
			}
			// quoteReplacement keeps "$" and "\" in user text literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// 依次合成每段配音，完成后启动视频合成服务
	private void nextVoice() {
		if (!running) {
			return;
		}
		// Once every clip is done, the service starts with the collected params.
		if (voiceIndex >= voices.size()) {
			Intent intent = new Intent(context, SynthVideoService.class);
			intent.putExtra("action", "synth");
			intent.putExtra("synthparam", params);
			context.startService(intent);
			return;
		}
		final Dubbing.Clip clip = voices.get(voiceIndex);
		final String text = fill(clip.resource);
		float volume = clip.volumn > 0 ? (float) clip.volumn : 1.0f;
		// The cache key is text, anchor and speed. The clip is copied into outputDir, and the next
		// one follows synchronously.
		String cached = CreateWorkActivity.buildCachePath(text, clip.anchor, String.valueOf(clip.speed));
		if (FileUtils.isFileExists(cached)) {
			// 试听过的配音直接使用
			String path = params.outputDir + "voice" + voiceIndex + ".mp3";
			FileUtils.copyFile(new File(cached), new File(path));
			addTrack(params, path, clip.begin, clip.end, volume, false);
			voiceIndex++;
			nextVoice();
			return;
		}
		final String path = params.outputDir + "voice" + voiceIndex + ".pcm";
		final float trackVolume = volume;
		SynthInfo info = new SynthInfo();
		info.speaking_text = text;
		info.speaker_no = clip.anchor;
		info.speaker_mscname = clip.anchor;
		// Rate is 50 + speed/25, clamped to the MSC range. Speed 250 gives 60.
		info.speaking_rate = String.valueOf(Math.max(SynthInfo.RATE_MSC_MIN, Math.min(SynthInfo.RATE_MSC_MAX, 50 + clip.speed / 25)));
		info.engineType = "cloud";
		info.cacheFilePath = path;
		tts = new TtsSynthesizer(context, new TtsSynthesizer.SynthCallback() {
			@Override
			public void onProgress(int value) {
				// Clips share 0–20. With 2 clips, the second at 50% gives (100+50)*20/200 = 15.
				progress((voiceIndex * 100 + value) * 20 / (voices.size() * 100));
			}

			@Override
			public void onFinished() {
				// A completion arriving after cancel is ignored.
				if (!running) {
					return;
				}
				addTrack(params, path, clip.begin, clip.end, trackVolume, false);
				voiceIndex++;
				nextVoice();
			}

			@Override
			public void onError() {
				if (running) {
					fail();
				}
			}

			@Override
			public void onFailed() {
				if (running) {
					fail();
				}
			}
		});
		tts.start(info);
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (!running) {
					return;
				}
				String action = intent.getAction();
				if ("synthtype".equals(action)) {
					// Decides the container at mix time: .mp4 or .avi.
					mediaCodec = intent.getBooleanExtra("mediacodec", false);
				} else if ("updateprogress".equals(action)) {
					// Maps service progress 0–100 to 20–90, so 50 gives 55.
					progress(20 + intent.getIntExtra("progress", 0) * 70 / 100);
				} else if ("synthvideo".equals(action)) {
					if (intent.getIntExtra("result", -1) == 0) {
						progress(90);
					} else {
						fail();
					}
				} else if ("mix".equals(action)) {
					// The path is built before finish clears params.
					String path = params.outputDir + params.muxOption + (mediaCodec ? ".mp4" : ".avi");
					boolean ok = intent.getIntExtra("result", -1) == 0;
					// Runs finish before notifying, so the listener may start a new run.
					finish();
					if (ok) {
						progress(100);
						listener.onSynthesized(path);
					} else {
						listener.onUploadFailed();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("synthtype");
		filter.addAction("synthvideo");
		filter.addAction("mix");
		filter.addAction("updateprogress");
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps the receiver to this app's own
		// broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void finish() {
		// Safe to call twice: the receiver and params are checked before use.
		running = false;
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		if (params != null) {
			// The service is stopped only when a run had built params.
			context.stopService(new Intent(context, SynthVideoService.class));
			params = null;
		}
	}

	private void progress(final int value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Drops progress posted before a cancel.
				if (running) {
					listener.onSynthProgress(value);
				}
			}
		});
	}

	private void fail() {
		// Cleared at once so other callbacks stop. Cleanup and the callback run on the main
		// thread.
		running = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
				listener.onUploadFailed();
			}
		});
	}
}
