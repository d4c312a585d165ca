package com.iflytek.uvoice.helper;

/**
 * 新作品提示标记：ready 为有新合成完成的音频作品，paused 为有新合成完成的视频作品
 */
public class ConfigFlags {
	/**
	 * The instance is created eagerly, so there is exactly one set of flags per process.
	 */
	private static final ConfigFlags instance = new ConfigFlags();

	/**
	 * The flags are volatile so a write on one thread is seen by readers on others.
	 */
	public volatile boolean ready;
	public volatile boolean paused;

	public static ConfigFlags getInstance() {
		return instance;
	}

	public boolean getReady() {
		return ready;
	}

	public boolean getPaused() {
		return paused;
	}
}
