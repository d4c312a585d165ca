package com.iflytek.uvoice.create.video.synth;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一次本地视频合成的参数：按段排列的图片、字幕、转场效果和时长(毫秒)，以及要混音的音轨
 */
public class SynthParams implements Serializable {

	public static class AudioTrack implements Serializable {
		public String path;
		// 在视频中的起止时间(毫秒)，end<=begin表示播放到音频结束
		public int begin;
		public int end;
		public float volume = 1.0f;
		// 循环铺满整个视频(背景音乐)
		public boolean loop;
	}

	public String outputDir;
	public String title;
	public String[] imagePaths;
	public String[] captions;
	public int[] effects;
	public int[] segments;
	public ArrayList<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
	public boolean withWatermark;
	// 音视频合成后输出文件的名字(不含扩展名)，写在outputDir下
	public String muxOption;

	/**
	 * This is the sum of segment lengths in milliseconds, or 0 when segments is null.
	 */
	public int getDuration() {
		int duration = 0;
		if (segments != null) {
			for (int segment : segments) {
				duration += segment;
			}
		}
		return duration;
	}
}
