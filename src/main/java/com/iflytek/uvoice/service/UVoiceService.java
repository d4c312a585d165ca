/*
 * Background service driven by "action" extras. Static helpers build the start intents, and
 * onStartCommand routes each action to a private handler. One group of handlers fires network
 * requests whose replies all come back to onHttpResult, which tells them apart by comparing the
 * originating request with the stored fields and writes successful results into AppCache or
 * UserManager. Another group polls the synthesis status of the user's video and audio works,
 * keeping one task per work id in two lists and reporting success, progress and errors through
 * local broadcasts. Destroying the service cancels and drops all of these polling tasks.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.ChannelUtil;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileUtils;
import com.iflytek.commonbizhelper.init.CommonBizInitializer;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.create.output.UserWorksSynthesisTask;
import com.iflytek.uvoice.create.output.WorksSynthesisTask;
import com.iflytek.uvoice.create.video.engine.MaterialPackageManager;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SpeakersLoader;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.request.LocationQryRequest;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.request.config.AppConfigRequest;
import com.iflytek.uvoice.http.request.config.SynthConfigRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UVoiceService extends Service implements HttpResponseListener {
	/**
	 * Each request field holds the request in flight, so onHttpResult can recognise its reply by
	 * identity and most senders can cancel an earlier request before replacing it.
	 */
	private AppConfigRequest httpRequestAppConfig;
	private LocationQryRequest httpRequestUserInfo;
	private ProgQryRequest progressQueryAudio;
	private ProgQryRequest progressQueryVideo;
	private ProgQryRequest progressQueryMix;
	private RechargeOrderTotalCoinsRequest rechargeCoinsRequest;
	private SynthConfigRequest synthServerRequest;
	private UserDetailRequest refreshUserRequest;
	/**
	 * Replaced wholesale by the cached list in queryVideoSynth.
	 */
	private ArrayList<VideoWorks> videoWorksList = new ArrayList<VideoWorks>();
	/**
	 * Active polling tasks, at most one per work id in each list. removeSynthTask keeps both lists
	 * in step with cancelled tasks.
	 */
	private List<WorksSynthesisTask> videoSynthTasks = new ArrayList<WorksSynthesisTask>();
	private ArrayList<UserWorks> userWorksList = new ArrayList<UserWorks>();
	private List<UserWorksSynthesisTask> audioSynthTasks = new ArrayList<UserWorksSynthesisTask>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops every polling task so none keeps running for a destroyed service.
		cancelAllSynthQueries();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null) {
			action = intent.getStringExtra("action");
			// A null intent or an action not listed here is ignored.
			if ("request_atstart".equals(action)) {
				initOnStart();
			} else if ("cleardata".equals(action)) {
				clearData();
			}else if ("requestuserextinfo".equals(action)) {
				requestUserExtInfo();
			}else if ("requestsynthserver".equals(action)) {
				requestSynthServer(intent.getStringExtra("province"));
			}else if ("refresh_userinfo".equals(action)) {
				refreshUserInfo();
			}else if ("qry_video_synth".equals(action)) {
				queryVideoSynth();
			}else if("cancel_qry_allwork_synth".equals(action)){//取消所有的作品查询合成
				cancelAllSynthQueries();
			}else if ("qry_audio_synth".equals(action)) {
				queryAudioSynth();
			} else if ("download_ttf".equals(action)) {
				downloadTtf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initAtStart(){
		// Cancelling first leaves one config request outstanding, so the field names the one whose
		// reply is expected.
		cancelAppConfigRequest();
		
		httpRequestAppConfig = new AppConfigRequest(this, ChannelUtil.getChannel(this, this.getPackageName()));
		httpRequestAppConfig.send(this);
	}
	
	private void cancelAppConfigRequest() {
		if(httpRequestAppConfig != null){
			httpRequestAppConfig.cancel();
			httpRequestAppConfig = null;
		}
	}
	
	private void startVideoSynthTask(VideoWorks aVideoWorks) {
		if (aVideoWorks == null) {
			return;
		}
		
		// Scans for an existing task with the same work id, so repeated queries do not start
		// duplicate pollers.
		boolean videoWorkHasTask = false;
		if (videoSynthTasks != null) {
			final int size = videoSynthTasks.size();
			for (int i = 0; i < size; i++) {
				if(videoSynthTasks.get(i).workId.equals(aVideoWorks.id)) {
					videoWorkHasTask = true;
					break;
				}
			}
		}

		if(videoWorkHasTask) {
			return;
		}

		WorksSynthesisTask task = null;
		// Works already synthesising are polled at 30000, works not yet started at 300000; any
		// other state starts no task.
		if(aVideoWorks.isSynthing()) {//合成中的
			task = new WorksSynthesisTask(aVideoWorks.id, 30000);
		}  else if(aVideoWorks.isSynthNoStart()) {//未开始合成的
			task = new WorksSynthesisTask(aVideoWorks.id, 300000);
		}
		
		if ( task == null) {
			return;
		}

		videoSynthTasks.add(task);

		task.start(this, new ExportTask.ExportTaskListener() {
			@Override
			public void onFailure(BaseResponse response, ExportTask task) {
				// After a failed poll, the next one comes 30000 later.
				task.setInterval(30000);
			}

			@Override
			public void onProgress(int progress, int status, ExportTask task) {

			}

			@Override
			public void onTimeout(ExportTask task) {
				// After a timeout, the next poll is 180000 later.
				task.setInterval(180000);
			}

			@Override
			public void onSuccess(BaseResponse response, ExportTask task) {
				// The finished task is cancelled and dropped from the lists before the result is
				// cached and broadcast.
				if(task != null) {
					removeSynthTask(task);
				}
				VideoWorksDetailResult result = (VideoWorksDetailResult) response;
				//更新缓存接口
				AppCache.saveVideoWorksDetail(result, UserManager.getInstance().getUserId());

				Intent intent = new Intent("action_video_synth_success");
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_video_synth_result", result);
				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
			}

			@Override
			public void onStatusChanged(int status, long interval, ExportTask task) {
				if(status == 0){//合成中
					// The interval is raised to at least 30000: a reported 5000 becomes 30000,
					// while 60000 stays 60000.
					final long secondInterval = (interval < 30000)?30000:interval;
					task.setInterval(secondInterval);
				}else if(status == 2){//合成失败
					// Failed works are dropped from polling and reported with their work id so
					// listeners can mark them.
					if(task != null) {
						removeSynthTask(task);
					}

					Intent intent = new Intent("action_video_synth_error");
					if(task != null) {
						intent.putExtra("key_video_synth_result_workid", ((WorksSynthesisTask) task).workId);
					}
					LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
				}
			}
		});
	}
	
	/**
	 * Removes the task from both lists, since a caller only holds an ExportTask; remove on the
	 * list that does not contain it leaves that list unchanged. Cancelling first stops the task's
	 * own polling.
	 */
	private void removeSynthTask(ExportTask task) {
		if (task != null) {
			task.cancel();
			videoSynthTasks.remove(task);
			audioSynthTasks.remove(task);
		}
	}

	private void startAudioSynthTask(UserWorks userWorks) {
		if (userWorks == null) {
			return;
		}
		// Returning on a matching work id keeps at most one audio poller per work.
		if (audioSynthTasks != null && !audioSynthTasks.isEmpty()) {
			final int size = audioSynthTasks.size();
			for (int i = 0; i < size; i++) {
				if (userWorks.id.equals(audioSynthTasks.get(i).workId)) {
					return;
				}
			}
		}
		
		UserWorksSynthesisTask task = new UserWorksSynthesisTask(userWorks.id);
		
		audioSynthTasks.add(task);
		
		task.start(this, new ExportTask.ExportTaskListener() {
			@Override
			public void onProgress(int aProgress, int aStatus, ExportTask aTask) {
				Intent intent = new Intent("action_audio_synth_percent");
				intent.putExtra("key_audio_synth_result_workid", ((UserWorksSynthesisTask)aTask).workId);
				intent.putExtra("key_audio_synth_percent", aProgress);
				LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
			}

			@Override
			public void onStatusChanged(int status, long interval, ExportTask aTask) {
				// The next poll interval is the reported interval times 100, with a floor of 3000.
				// An interval of 60 gives 6000; an interval of 20 gives 2000, which is raised to
				// 3000.
				if(interval * 1000 / 10 > 3000)
					aTask.setInterval(interval * 1000 / 10);
				else
					aTask.setInterval(3000);
				// In this listener, status 0 ends polling and is broadcast as an audio synthesis
				// error.
				if(status == 0){
					removeSynthTask(aTask);

					Intent intent = new Intent("action_audio_synth_error");
					intent.putExtra("key_audio_synth_result_workid", ((UserWorksSynthesisTask)aTask).workId);
					LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(BaseResponse aBaseResponse, ExportTask aTask) {
				//30秒请求一次
				aTask.setInterval(30000);
			}

			@Override
			public void onTimeout(ExportTask aTask) {
				//合成3分钟请求一次
				final long firstAskInterval = 180000;
				aTask.setInterval(firstAskInterval);

			}
			
			@Override
			public void onSuccess(BaseResponse aBaseResponse, ExportTask aTask) {
				// 合成成功
				removeSynthTask(aTask);
				User_works_qry_singleResult result = (User_works_qry_singleResult) aBaseResponse;
				Intent intent = new Intent("action_audio_synth_success");
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_audio_synth_result", result);
				// The work id is added only when the task is present; the result itself is always
				// attached.
				if(aTask != null){
					bundle.putString("key_audio_synth_result_workid",((UserWorksSynthesisTask) aTask).workId);
				}
				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
			}
		});
	}
	
	private void requestSynthServer(String province) {
		cancelSynthServerRequest();
		
		synthServerRequest = new SynthConfigRequest(this, province);
		synthServerRequest.send(this);
	}
	
	private void cancelSynthServerRequest() {
		if(synthServerRequest != null){
			synthServerRequest.cancel();
			synthServerRequest = null;
		}
	}
	
	/**
	 * Helpers like this only build an intent naming the action and start the service; the work
	 * happens in onStartCommand.
	 */
	public static void requestAtStart(Context context){
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "request_atstart");
		context.startService(intent);
	}
	
	public static void clearData(Context context){
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "cleardata");
		context.startService(intent);
	}
	
	/**
	 * Nothing is sent when no user is logged in, so the coin query runs only for a logged-in user.
	 */
	public static void requestUserExtInfo(Context context){
		if(UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(context, UVoiceService.class);
			intent.putExtra("action", "requestuserextinfo");
			context.startService(intent);
		}
	}
	
	public static void requestSynthServer(Context context, String province) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "requestsynthserver");
		intent.putExtra("province", province);
		context.startService(intent);
	}
	
	public static void refreshUserInfo(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "refresh_userinfo");
		context.startService(intent);
	}
	
	/**
	 * Start-up order: location query, the three program queries, common business init, speaker
	 * loading, then the app config request.
	 */
	private void initOnStart(){
		startBaseRequests();
		startProgressQueries();
		CommonBizInitializer.init(getApplicationContext());
		requestLocation();
		initAtStart();
	}
	
	private void startBaseRequests() {
		cancelUserInfoRequest();
		// The field keeps this request after its reply arrives; the next call cancels and replaces
		// it.
		httpRequestUserInfo = new LocationQryRequest(this, 1);
		httpRequestUserInfo.send(this);
	}
	
	private void cancelUserInfoRequest() {
		if(httpRequestUserInfo != null){
			httpRequestUserInfo.cancel();
			httpRequestUserInfo = null;
		}
	}
	
	public static void startQueryVideoSynth(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "qry_video_synth");
		context.startService(intent);
	}
	

	public static void startQueryAudioSynth(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "qry_audio_synth");
		context.startService(intent);
	}
	
	public static void cancelAllSynthQueries(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "cancel_qry_allwork_synth");
		context.startService(intent);
	}
	
	public static void downloadTtf(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra("action", "download_ttf");
		context.startService(intent);
	}
	
	private void downloadTtf() {
		// 下载TTF字库数据
		MaterialPackageManager manager = MaterialPackageManager.getInstance();
		// Loading is skipped once the package manager reports ready, so repeated calls do not
		// reload.
		if (!manager.isReady()) {
			manager.load(getApplicationContext(), null);
		}
	}
	
	private void queryVideoSynth() {
		if(UserManager.getInstance().isLoggedIn()){
			// Works are read from the cached list for the current user rather than fetched. Only
			// those synthesising or not yet started get a task.
			VideoWorksListResult tmpResult = AppCache.getVideoWorksList(UserManager.getInstance().getUserId());
			if(tmpResult != null){
				videoWorksList = tmpResult.workses;
				final int size = videoWorksList.size();
				for (int i=0;i<size;i++) {
					VideoWorks videoWorks = videoWorksList.get(i);
					if (videoWorks.isSynthing() || videoWorks.isSynthNoStart()) {
						startVideoSynthTask(videoWorks);
					}
				}
			}
		}
	}
	
	private void queryAudioSynth() {
		if(UserManager.getInstance().isLoggedIn()){
			// Only works whose synthIng() is true get a poller; a null or empty cached list does
			// nothing.
			Qry_user_works_listResult tmpResult = AppCache.getMyWorks(UserManager.getInstance().getUserId());
			if(tmpResult != null){
				userWorksList = tmpResult.userWorksList;
				if (userWorksList != null && !userWorksList.isEmpty()) {
					final int size = userWorksList.size();
					for (int i = 0; i < size; i++) {
						UserWorks works = userWorksList.get(i);
						if (works.synthIng()) {
							startAudioSynthTask(works);
						}
					}
				}
			}
		}
	}
	
	private void cancelAllSynthQueries() {
		if (!videoSynthTasks.isEmpty()) {
			final int videoSize = videoSynthTasks.size();
			// Walks from the end because removeSynthTask removes each entry from the list being
			// walked. Walking forward would skip the element that shifts into the removed slot.
			for (int i = videoSize - 1; i >= 0; i--) {
				removeSynthTask(videoSynthTasks.get(i));
			}
		}
		if (!audioSynthTasks.isEmpty()) {
			final int audioSize = audioSynthTasks.size();
			for (int i = audioSize - 1; i >= 0; i--) {
				removeSynthTask(audioSynthTasks.get(i));
			}
		}
	}
	
	private void startProgressQueries() {
		cancelProgressQueries();
		
		// The three queries differ only by the type argument 0, 1 and 2. Their replies go to the
		// recommend, video and text-sample caches respectively.
		progressQueryAudio = new ProgQryRequest(this, 0);
		progressQueryAudio.send(this);
		
		progressQueryVideo = new ProgQryRequest(this, 1);
		progressQueryVideo.send(this);
		
		progressQueryMix = new ProgQryRequest(this, 2);
		progressQueryMix.send(this);
	}
	
	private void cancelProgressQueries(){
		if(progressQueryAudio != null){
			progressQueryAudio.cancel();
			progressQueryAudio = null;
		}
		
		if(progressQueryVideo != null){
			progressQueryVideo.cancel();
			progressQueryVideo = null;
		}
		
		if(progressQueryMix != null){
			progressQueryMix.cancel();
			progressQueryMix = null;
		}
	}
	
	private void requestLocation(){
		SpeakersLoader speakersLoader = new SpeakersLoader(null);
		String location = "1";
		
		speakersLoader.loadSpeakers(this, location, null);
	}
	
	private void clearData(){
		AppCache.clearBgmusicCategory();

		GlobalConfig config = GlobalConfig.getInstance();
		// Empties the synth and temp directories, then passes the root directory to
		// FileUtils.deleteFile, after the background music categories are cleared from the cache.
		config.clearDir(new File(config.getSynthDir()));
		config.clearDir(new File(config.getTempDir()));
		FileUtils.deleteFile(config.getRootDir(this));
	}
	
	private void requestUserExtInfo() {
		// The field lets onHttpResult recognise the reply, which on success stores the coin count
		// in UserManager and broadcasts reqcoins_success.
		rechargeCoinsRequest = new RechargeOrderTotalCoinsRequest(this);
		rechargeCoinsRequest.send(this);
	}
	
	private void cancelRechargeRequest() {
		if(rechargeCoinsRequest != null){
			rechargeCoinsRequest.cancel();
			rechargeCoinsRequest = null;
		}
	}
	
	private void refreshUserInfo() {
		cancelRefreshRequest();
		
		refreshUserRequest = new UserDetailRequest(this);
		refreshUserRequest.send(this);
	}
	
	private void cancelRefreshRequest() {
		if(refreshUserRequest != null){
			refreshUserRequest.cancel();
			refreshUserRequest = null;
		}
	}
	
	@Override
	public void onHttpResult(HttpResponse2 response, int retcode) {
		// Each reply is matched by identity against the stored request fields. A reply whose
		// request has since been replaced and nulled matches none and is dropped.
		if(response != null){
			if(response.getHttpRequest() == progressQueryAudio){
				if (retcode == 0) {
					ProgQryResult result = (ProgQryResult) response;
					if(result.requestSuccess()){
						AppCache.saveRecommendProg(result);
					}
				}
			}else if(response.getHttpRequest() == progressQueryVideo){
				if (retcode == 0) {
					ProgQryResult result = (ProgQryResult) response;
					if(result.requestSuccess()){
						AppCache.saveVideoProg(result);
					}
				}
			}else if(response.getHttpRequest() == progressQueryMix){
				if (retcode == 0) {
					ProgQryResult result = (ProgQryResult) response;
					if(result.requestSuccess()){
						AppCache.saveTextSampleProg(result);
					}
				}
			}else if(response.getHttpRequest() == rechargeCoinsRequest){
				// One-shot requests are cleared on reply before the result is checked, so a failed
				// reply also frees the field. The progress and location queries keep their fields.
				cancelRechargeRequest();
				
				if(retcode == 0){
					Recharge_order_total_coinsResult result = (Recharge_order_total_coinsResult) response;
					if(result.requestSuccess()){
						UserManager.getInstance().priceCents = result.getCoins();
						Intent intent = new Intent("reqcoins_success");
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
				}
			}else if(response.getHttpRequest() == httpRequestAppConfig){
				cancelAppConfigRequest();
				
				if (retcode == 0) {
					AppBaseConfigResult result = (AppBaseConfigResult) response;
					if(result.requestSuccess()){
						AppCache.saveAppBaseConfig(result);
					}
				}
			}else if(response.getHttpRequest() == synthServerRequest){
				cancelSynthServerRequest();
				
				if (retcode == 0) {
					App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
					if(result.requestSuccess()){
						AppCache.saveSynthServer(result);
					}
				}
			}else if (response.getHttpRequest() == refreshUserRequest) {
				cancelRefreshRequest();

				if (retcode == 0) {
					User_detail_qryResult result = (User_detail_qryResult) response;
					// User info is saved only when the reply both succeeds and passes isValid.
					if(result.requestSuccess() && result.isValid()){
						UserManager.getInstance().saveUserInfo(this, result.userInfo);
					}
				}
			}else if(response.getHttpRequest() == httpRequestUserInfo){
				if (retcode == 0) {
					LocationQryResult result = (LocationQryResult) response;
					if(result.requestSuccess()){
						AppCache.saveLocation(result);
					}
				}
			}
		}
	}
}
