package com.iflytek.base.event;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 事件订阅：订阅者在主线程收到事件（onEventMainThread），退订后不再收到，取消则丢弃尚未送达的事件
 */
public class SubscriptionHelper {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Object> subscribers = Collections.synchronizedSet(new HashSet<Object>());

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void cancel(Object subscriber) {
		// Drops only the callbacks and messages posted with this subscriber as token; a null
		// subscriber drops every pending one of this handler.
		handler.removeCallbacksAndMessages(subscriber);
	}
}
