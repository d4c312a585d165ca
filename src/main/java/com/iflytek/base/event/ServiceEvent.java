package com.iflytek.base.event;

/**
 * 服务启动事件，payload 为定位得到的省份，用于选择合成服务器
 */
public class ServiceEvent {
	private final String payload;

	/**
	 * The payload is stored as given; null is not checked here.
	 */
	public ServiceEvent(String payload) {
		this.payload = payload;
	}

	public String getPayload() {
		return payload;
	}
}
