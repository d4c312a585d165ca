/*
 * Plays a list of text tracks as streamed synthesized audio, one track at a time. For each track
 * the text is GBK-encoded and its MD5 is sent in a sign request. The signature returned through
 * onHttpResult becomes an Authorization header, and the text is then POSTed in chunks to the
 * synthesis URL on a background thread, with the response bytes handed to writeData. The handler
 * drives the sequence: message 1 starts a track with a fresh retry count, and message 2 retries
 * the same track. Errors are retried up to maxRetries times before notifyError, and a seek
 * restarts playback at the track picked from the percentage.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.LyricLine;
import com.iflytek.musicplayer.player.AudioPlayer;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.http.request.WorksSynthSignRequest;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

//合成一个试听段，是一个网络请求。
public class StreamAudioPlayer extends AudioPlayer implements HttpResponseListener {
	/**
	 * Static single worker thread shared by all instances; streamAudio and the stream-closing task
	 * both run on it, so they never overlap and run in the order queued.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private Context context;

	/**
	 * Read buffer reused for every read; its size is the bufferSize passed to play.
	 */
	private byte[] buffer;
	private String url;
	private boolean cancelled;//是否中断。
	private boolean stopped;//是否停止。
	private SynthInfo synthInfo;
	private int bufferSize;

	private WorksSynthSignRequest httpRequest;
	private HttpClient httpClient;
	private HttpURLConnection connection;
	private InputStream inputStream;

	/**
	 * Failed attempts for the current track; reset by handler message 1, raised by retry and
	 * compared against maxRetries.
	 */
	private int retryCount;
	/**
	 * True while a track is being signed, streamed or queued to start; playNext does nothing while
	 * it is set.
	 */
	private boolean requesting;
	/**
	 * Set when a seek happens while a response stream is open; streamAudio's finally block then
	 * starts the chosen track instead of clearing requesting.
	 */
	private boolean seekPending;

	private int maxRetries = 3;

	private String transactionId;//标示请求id


	/**
	 * Bytes written since play or the last seek; used as the next track's startPosition when a
	 * track's stream ends.
	 */
	private long bytesRead;


	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 starts a new track, so its retry budget begins at zero.
				case 1:
					retryCount = 0;
					playCurrent();
					break;
				// Message 2 comes from retry and keeps retryCount, so repeated failures reach
				// maxRetries.
				case 2:
					playCurrent();
					break;
			}
		}
	};

	private int currentIndex = 0;//当前播放的track索引
	private ArrayList<LyricLine> tracks;
	private byte[] requestBody = null;

	//http请求的header变量
	private HashMap<String, String> headers = null;
	/**
	 * When positive, replaces tracks.size() as the number of tracks to play, seek over and
	 * complete at.
	 */
	private int trackCountOverride;

	public StreamAudioPlayer(Context context) {
		this.context = context;
	}

	private void prepare(String url, int bufferSize) {
		// Chinese characters in the URL are percent-encoded as GBK before any request is built.
		this.url = encodeChineseChars(url);
		cancelled = false;
		stopped = false;

		this.bufferSize = bufferSize;
		buffer = new byte[this.bufferSize];
		retryCount = 0;
	}

	/**
	 * 添加http请求的heade,关键是Synth-Param
	 *
	 * @param httpPost
	 */
	private void addHeaders(HttpPost httpPost) {

		// Headers exist only after setSynthInfo; without them no header, not even the Cookie, is
		// added.
		if (httpPost != null && null != headers && headers.size() > 0) {
			// The Cookie is rebuilt for every request so it carries the current user and
			// transactionId.
			buildCookie();
			Iterator<Map.Entry<String, String>> iterator = headers.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator
						.next();
				httpPost.addHeader(entry.getKey(), entry.getValue());
			}

		}
	}


	/**
	 * 编码合成链接中的中文字符串
	 */
	private String encodeChineseChars(String synthUrl) {
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher m = p.matcher(synthUrl);
		// Each Chinese character found is replaced everywhere in the URL by its GBK escapes; a
		// repeated character is found again in the original text but then has nothing left to
		// replace.
		while (m.find()) {
			String chineseChars = m.group();
			try {
				// 合成中文参数统一用 GBK 编码
				String encodeStr = URLEncoder.encode(chineseChars, "gbk");
				synthUrl = synthUrl.replaceAll(chineseChars, encodeStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return synthUrl;
	}

	private void handleSignResult(HttpResponse2 response, int exeCode) {
		if (isCancelled())
			return;

		// Clearing httpRequest makes onHttpResult ignore any later response to this request.
		cancelRequest();
		// Exec codes 1 and 2 are both treated as failures that go through retry; any other code
		// means the response is a Works_synth_signResult.
		if (exeCode == 1) {
			onRequestError(0);
		} else if (exeCode == 2) {
			onRequestError(0);
		} else {
			Works_synth_signResult signResult = (Works_synth_signResult) response;
			if (signResult.requestSuccess()) {
				if (signResult.valid()) {

					if (null != headers) {
						headers.remove("Authorization");
						// The signature returned for the body's MD5 is sent as "md5
						// ts=<time_stamp>,sign=<sign_text>".
						String authorization = "md5 ts=" + signResult.time_stamp + ",sign="
								+ signResult.sign_text;

						headers.put("Authorization", authorization);
					}

					// Streaming blocks on network reads, so it runs on the executor thread; any
					// exception there becomes a retry or a failure.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								streamAudio();
							} catch (Exception ex) {
								onRequestError(0);
							}
						}
					};

					executor.execute(runnable);
				} else {
					onRequestError(0);
				}
			} else {
				onRequestError(0);
			}

		}
	}


	/**
	 * Used by cancel and by the retry path; only shouldPublishEvent true marks the player stopped
	 * and reports the stop, so stop(false) leaves further retries possible.
	 */
	private void stop(boolean shouldPublishEvent) {
		if (shouldPublishEvent)
			stopped = true;
		setCancelled(true);
		closeStream(shouldPublishEvent);
		cancelRequest();

		shutdownClient();
		// Drops queued start and retry messages so nothing restarts by itself; retry posts its own
		// message after this call.
		handler.removeCallbacksAndMessages(null);
	}


	/**
	 * Non-empty text starts the sign request; empty text skips to the next index and starts it
	 * through message 1, so empty tracks are passed over one by one.
	 */
	private void requestTts(String synthText) {


		if (StringUtils.isNotEmpty(synthText)) {
			cancelRequest();
			try {
				// The body is GBK, matching the Synth-Encoding header, and its MD5 is what gets
				// signed.
				requestBody = synthText.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				onRequestError(-1);
				return;
			}
			httpRequest = new WorksSynthSignRequest(this, HashUtil.md5(requestBody));
			httpRequest.postRequest(context);
		} else {
			currentIndex++;
			requesting = true;
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The close runs on the executor, so it waits behind any streamAudio task still running there,
	 * while the stop notice is sent at once.
	 */
	private void closeStream(final boolean isStop) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				disconnectConnection();
			}
		};

		executor.execute(runnable);

		if (isStop)
			notifyStopped();
	}

	/**
	 * Ignored once cancelled, so errors raised while stopping or after a seek do not start
	 * retries.
	 */
	private void onRequestError(int endReason) {
		if (isCancelled())
			return;

		requesting = false;
		if (!stopped) {
			retryOrFail(endReason);
		}
	}

	private void retryOrFail(int endReason) {
		if (stopped) {
			return;
		}
		// With maxRetries 3, failures at retryCount 0, 1 and 2 each retry; the next failure, at
		// retryCount 3, stops and reports endReason.
		if (retryCount < maxRetries) {
			// stop(false) tears down the request, client and stream and sets cancelled, which
			// playCurrent clears again when message 2 arrives.
			stop(false);

			retry();
		} else {
			stop(false);
			notifyError(endReason);
		}

	}

	private void playCurrent() {
		// Past the last track, or before setTracks, nothing is started and playback stays idle.
		if (tracks != null && currentIndex < getTrackCount()) {

			requesting = true;
			cancelled = false;

			requestTts(tracks.get(currentIndex).text);
		}
	}

	private int getTrackCount() {
		return trackCountOverride > 0 ? trackCountOverride : tracks.size();
	}


	private void readStream() {
		// Reads until the stream ends or the player is cancelled; a cancel from another thread
		// takes effect at the next read.
		while (!isCancelled()) {
			try {
				int lenght = inputStream.read(buffer);
				if (lenght != -1) {
					bytesRead += lenght;
					writeData(buffer, lenght);
				} else {
                    /*
                     * Just finish current stream
                     */
					int turnOut = currentIndex + 1;
					if (tracks != null && turnOut >= getTrackCount()) {
						notifyCompleted();
					}

					if (tracks != null && turnOut >= 0 && turnOut < tracks.size()) {
						tracks.get(turnOut).startPosition = bytesRead;
					}
					break;
				}
			} catch (IOException e) {
				onRequestError(0);
			} catch (Exception e) {
                Log.i("StreamAudioPlayer","HTTP读取数据：异常2, and call break, exp = " + e.toString());
				onRequestError(0);
				break;
			}
		}
	}

	private void retry() {
		retryCount++;
		requesting = true;
		handler.sendEmptyMessage(2);
	}

	private void cancelRequest() {
		if (httpRequest != null) {
			httpRequest.cancel();
			httpRequest = null;
		}
	}

	private void shutdownClient() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	private void disconnectConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}


	/**
	 * Format is biz=UV<redirectUrl>,user=<id>,session=<uuid>,transcation=<transactionId>; the user
	 * is the logged-in id, or the device IMEI when that is empty.
	 */
	private void buildCookie() {
		if (null != headers) {
			StringBuilder temp = new StringBuilder();
			temp.append("biz=UV").append(ApiConstants.redirectUrl);

			String user = StringUtils.isNotEmpty(UserManager.getInstance().getUserId()) ? UserManager.getInstance().getUserId() : DeviceInfo.getInstance().imei;
			temp.append(",user=")
					.append(user)
					.append(",session=")
					.append(DeviceInfo.getInstance().getUuid())
					.append(",transcation=")
					.append(transactionId);

			headers.put("Cookie", temp.toString());
		}
	}


	public SynthInfo getSynthInfo() {
		return this.synthInfo;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		stop(true);
	}

	/**
	 * Needs requestBody from requestTts and headers with a fresh Authorization; runs on the
	 * executor thread and blocks until the whole response is read.
	 */
	public void streamAudio() throws Exception

	{

		HttpResponse response = null;

		if (requestBody != null && requestBody.length > 0) {
			try {
				ByteArrayEntity entity = new ByteArrayEntity(requestBody);
				entity.setChunked(true);

				HttpPost request = new HttpPost(url);
				addHeaders(request);
				request.setEntity(entity);
				httpClient = new DefaultHttpClient();
				// Connect and socket timeouts are each 20000 ms.
				httpClient.getParams().setParameter("http.connection.timeout", 20000);
				httpClient.getParams().setParameter("http.socket.timeout", 20000);
				response = httpClient.execute(request);

				// A non-200 status, a missing entity or missing content is thrown and then handled
				// as a request error in the catch below.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new RuntimeException(url + " request failed,http status:"
							+ response.getStatusLine().getStatusCode());
				}
				HttpEntity httpEntity = response.getEntity();

				if (httpEntity == null) {
					throw new RuntimeException(String.format("%s chunked请求返回HttpEntity对象为空", url));
				}

				inputStream = httpEntity.getContent();
				if (inputStream == null) {
					throw new RuntimeException(String.format("%s chunked请求返回HttpEntity.getContent对象为空", url));
				}
				readStream();
			} catch (Exception e) {
				e.printStackTrace();
				shutdownClient();
				onRequestError(0);
			} finally {
				try {
					if (response != null && inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
				} catch (Exception e) {
					Logger.error(" 关闭http response异常 ", e.getMessage());
				}
				httpClient = null;

				// A seek made during streaming deferred its restart to here, so the new track
				// starts only after the read loop has exited and the old stream is closed.
				if (seekPending) {
					seekPending = false;
					requesting = true;
					handler.sendEmptyMessage(1);
				} else {
					// Otherwise the track is finished and playNext may advance.
					requesting = false;
				}
			}
		} else {
			onRequestError(-1);
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int exeCode) {
		// Only the response to the current sign request is handled; responses to cancelled or
		// replaced requests are dropped.
		if (response.getHttpRequest() == httpRequest) {
			handleSignResult(response, exeCode);
		}
	}


	/**
	 * Builds the fixed headers from voice, volume and speed, with Authorization and Cookie added
	 * per request; it must be called before play for any header to be sent.
	 */
	public void setSynthInfo(SynthInfo info) {
		this.synthInfo = info;
		//设置http header
		headers = new HashMap<String, String>();
		String synthParam = String.format("Vid=%1$s;Volume=%2$s;Speed=%3$s"
				, info.speaker_no
				, info.speaking_volumn
				, info.speaking_rate
		);
		headers.put("Synth-Param", synthParam);
		headers.put("Accept", "tts/mp316k1c");
		headers.put("Connection", "Close");
		headers.put("Synth-Encoding", "gbk");//有id就传gbk,要传中文的话， url编码的中文部分一定要用gbk
	}

	@Override
	public void play(String url, int bufferSize, boolean hasLrc) throws IOException {
		prepare(url, bufferSize);
		requesting = true;
		// Each play gets a new transaction id for the Cookie.
		transactionId = RandomUtil.generateId();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void setTracks(ArrayList<LyricLine> tracks) {
		this.tracks = tracks;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public boolean isSameSource(AudioPlayer other) {
		return other != null && other instanceof StreamAudioPlayer ? synthInfo.isSame(((StreamAudioPlayer) other).getSynthInfo()) : false;
	}


	//AudioPlayer重载
	@Override
	public boolean seek(int percent) {

		if (tracks == null || tracks.isEmpty()) {
			return false;
		}
		// Maps a percentage to a track index: with 10 tracks, 45 gives 4. Seeking to the current
		// track does nothing and returns false.
		int seekPosition = (getTrackCount() * percent) / 100;
		if (seekPosition != currentIndex) {
			handler.removeMessages(1);
			// The cancelled flag stops readStream at its next read, and byte offsets are reset
			// because playback restarts from the chosen track.
			cancelled = true;
			cancelRequest();
			shutdownClient();
			currentIndex = seekPosition;
			for (LyricLine item : tracks) {
				item.startPosition = 0;
			}

			bytesRead = 0;
			requesting = true;
			// With no open stream the track starts now; otherwise streamAudio starts it once its
			// read loop exits.
			if (inputStream == null) {
				handler.sendEmptyMessage(1);
			} else {
				seekPending = true;
			}
			return true;
		}
		return false;
	}

	public void setTrackCountOverride(int trackCountOverride) {
		this.trackCountOverride = trackCountOverride;
	}

	@Override
	public void release() {
		cancel();
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	@Override
	public void playNext() {
		// Advances only between tracks: no open stream, no request in flight and not cancelled.
		if (inputStream == null && !requesting && !isCancelled()) {
			requesting = true;
			seekPending = false;
			currentIndex++;
			// Removing pending start messages keeps a track from being started twice.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public int getCurrentIndex() {
		return currentIndex;
	}


}
