package com.iflytek.uvoice.helper.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;

/**
 * 轮询任务：按间隔重复发送 createRequest() 的请求，直到 handleResult() 认为结果已到、次数用完或被取消。
 * 失败（网络错误或服务端返回失败）和超时都告诉监听者，监听者不取消任务就继续轮询。
 */
public abstract class ExportTask implements HttpResponseListener {

	public interface ExportTaskListener {
		void onProgress(int percent, int remaining, ExportTask task);

		void onStatusChanged(int status, long remaining, ExportTask task);

		void onSuccess(BaseResponse response, ExportTask task);

		/** response 为 null 表示网络异常或超时 */
		void onFailure(BaseResponse response, ExportTask task);

		void onTimeout(ExportTask task);
	}

	protected ExportTaskListener listener;
	/**
	 * Uses the main looper, so queries are sent and polls are scheduled on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private SignedMultipartRequest request;
	private long delay;
	/**
	 * The defaults are one query every 2000 ms and at most 5 queries. An expireTime of 0 or less
	 * means no time limit.
	 */
	private long interval = 2000;
	private int maxQueryTimes = 5;
	private long expireTime;
	private long startTime;
	private int queryTimes;
	private boolean expired;
	private boolean running;

	private final Runnable query = new Runnable() {
		@Override
		public void run() {
			// Counts sent requests. With maxQueryTimes 5, the fifth reply that brings no result
			// ends in onTimeout.
			queryTimes++;
			request = createRequest();
			request.send(context);
		}
	};

	public abstract SignedMultipartRequest createRequest();

	/** @return true 结果已到，任务结束 */
	public abstract boolean handleResult(BaseResponse response);

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setMaxQueryTimes(int maxQueryTimes) {
		this.maxQueryTimes = maxQueryTimes;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Resets the count, the expiry flag and the clock. The first query goes out after delay; later
	 * ones go out interval after each reply.
	 */
	public void start(Context context, ExportTaskListener listener) {
		cancel();
		this.context = context;
		this.listener = listener;
		queryTimes = 0;
		expired = false;
		running = true;
		startTime = SystemClock.elapsedRealtime();
		handler.postDelayed(query, delay);
	}

	public void cancel() {
		running = false;
		handler.removeCallbacks(query);
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// running is checked too, because a reply can still arrive after cancel().
		if (!running || response.getHttpRequest() != request) {
			return;
		}
		request = null;
		// A network error or timeout turns into a null response for onFailure.
		BaseResponse result = errorType == 0 ? (BaseResponse) response : null;
		if (result != null && result.requestSuccess()) {
			if (handleResult(result)) {
				running = false;
				return;
			}
		} else if (listener != null) {
			listener.onFailure(result, this);
		}
		// The listener may have called cancel() inside onFailure, which stops polling here.
		if (!running) {
			return;
		}
		if (queryTimes >= maxQueryTimes) {
			running = false;
			if (listener != null) {
				listener.onTimeout(this);
			}
			return;
		}
		// Fires at most once per start, counted from start, including delay. Polling goes on after
		// it unless the listener cancels. For example, with expireTime 10000 and interval 2000, it
		// fires on the first reply at or after 10 s.
		if (!expired && expireTime > 0 && SystemClock.elapsedRealtime() - startTime >= expireTime) {
			expired = true;
			if (listener != null) {
				listener.onTimeout(this);
			}
			if (!running) {
				return;
			}
		}
		// The next query is scheduled only after a reply, so at most one request is in flight.
		handler.postDelayed(query, interval);
	}
}
