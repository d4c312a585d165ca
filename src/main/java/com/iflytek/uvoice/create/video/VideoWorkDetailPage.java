/*
 * Shows one video work and lets the user save, export or share it. onDelayedInit reads a cached
 * detail in a posted Runnable and sends message 1510; its handler plays the local file or
 * video_url and refreshes the detail from the server. onDetailResult stores the fresh works,
 * restores the original local path and recaches the result. Save and export go through
 * handleSensitiveCheck, which records the action in pendingAction and then runs it, shows the
 * sensitive-content alert, or first sends the material text for audit and resumes in
 * onAuditResult. Saving copies an existing local file into the save directory; otherwise a
 * WorkDownloader fetches video_url.
 */
package com.iflytek.uvoice.create.video;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.ShareWeChatDialog;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.output.WorkDownloader;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.RequestHandler;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.share.ShareDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 作品详情页面
 */
public class VideoWorkDetailPage extends VideoPlayPage implements HttpResponseListener, WorkDownloader.ResultCallback,
		RequestHandler.ResponseListener {
	private VideoWorks works;// 当前视频作品
	private View downloadBtn;// 下载按钮
	private View outputBtn;// 输出按钮
	private View shareLayout;// 分享按钮
	private RelativeLayout playerLayout;// 视频播放布局

	private VideoWorksDetailRequest detailRequest;// 视频详情请求
	private VideoWorksDetailResult worksDetailResult;// 视频详情返回值

	private ShareDialog shareDialog;// 分享对话框
	private WorkDownloader workDownloader;// 下载任务
	private WorksExporter exportTask;// 输出视频任务
	private RequestHandler sensitiveHelper;// 敏感词处理助手
	private CommAduitTextResult auditResult;// 敏感词检测结果
	/**
	 * Kept apart because works is replaced by server copies; every replacement writes this path
	 * back into mLocalPath.
	 */
	private String localPath;// 本地路径
	/**
	 * 0 means no action, 1 save and 2 export; read by showAlertForAction and showSensitiveDialog.
	 */
	private int pendingAction;// 被挂起的动作
	private View downloadLayout;// 下载布局
	private View optLayout;// 操作布局

	public VideoWorkDetailPage(Context context, Application application, AnimationActivity activity, VideoWorks works) {
		super(context, application, activity);
		pendingAction = 0;
		this.works = works;
		// works must not be null, since it is dereferenced here.
		this.localPath = this.works.mLocalPath;
	}

	@Override
	public void onHttpResult(HttpResponse2 data, int id) {
		if(data != null && data.getHttpRequest() == detailRequest) {
			onDetailResult(data, id);
		}
	}

	@Override
	public void onFileReady() {
		ShareWeChatDialog shareDialg = new ShareWeChatDialog(context);
		shareDialg.show();
	}

	public void onOrientationChanged(Configuration newConfig, View coverLayout) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			optLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			coverLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
		} else {
			optLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			coverLayout.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.VISIBLE);
		}
		super.applyOrientation(newConfig);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onFailed() {
	}

	@Override
	protected void onDelayedInit() {
		// With no works id, 1510 is never sent, so no detail request starts until onPlayRequested.
		AppCache.post(new Runnable() {
			public void run() {
				if(works == null || !StringUtils.isNotEmpty(works.id)) {
					return;
				}
				worksDetailResult = AppCache.getVideoWorksDetail(works.id);
				uiHandler.sendEmptyMessage(1510);
			}
		});
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		if(shareDialog != null) {
			// Dismissed by calling its own onDismiss with itself, then dropped.
			shareDialog.onDismiss(shareDialog);
			shareDialog = null;
		}
		// Closes the timed event begun in createView.
		EventTracker.endEvent(context, "0811002_07", "0811002_06");
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
		View view = inflater.inflate(R.layout.entity_videowork_detail, null);
		shareLayout = view.findViewById(R.id.rl_share);
		optLayout = view.findViewById(R.id.ll_opt);
		// 播放布局
		playerLayout = (RelativeLayout) view.findViewById(R.id.rl_player);
		playerLayout.addView(inflateView(inflater));
		hideDescLayout();
		// 下载按钮，输出按钮
		downloadBtn = view.findViewById(R.id.tv_download);
		outputBtn = view.findViewById(R.id.tv_output);
		downloadBtn.setOnClickListener(this);
		outputBtn.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		downloadLayout = view.findViewById(R.id.rl_download);
		// Built from the initial works; createShareDialog runs again once server details arrive.
		createShareDialog();

		EventTracker.beginEvent(context, "0811002_06");

		return view;
	}

	@Override
	public CharSequence getLoadingText() {
		String loadingText = "视频作品详情";
		if(null != works && StringUtils.isNotEmpty(works.name)) {
			loadingText = works.name;
		}
		return loadingText;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Loading dialogs carry request code 1 for the detail and 2 for the audit; cancelling one
		// cancels its matching request.
		int id = ((LoadingDialog) dialog).getRequestCode();
		switch(id) {
		case 1:
			cancelDetailRequest();
			break;
		case 2:
			if(sensitiveHelper != null) {
				sensitiveHelper.cancelRequest();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == downloadBtn) {
			handleSensitiveCheck(1);
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			if(null != works) {
				if(works.isWxVideo()) {
					paramsMap.put("is_wx_v", "1");
				} else {
					paramsMap.put("is_wx_v", "0");
				}
			}
			EventTracker.reportEventWithParams(context, "0811003", paramsMap);
		} else if(v == outputBtn) {
			handleSensitiveCheck(2);
			EventTracker.reportEvent(context, "0811004_01");
		} else if(v == shareLayout) {
			showShareDialog();
			EventTracker.reportEvent(context, "0811005_01");
		}
	}

	@Override
	protected void onTimerMessage(Message msg) {
		super.onTimerMessage(msg);
		switch(msg.what) {
		case 1510:
			if(worksDetailResult != null) {
				if(worksDetailResult.works != null) {
					// Cached works replace the current ones but keep localPath.
					works = worksDetailResult.works;
					works.mLocalPath = localPath;
					displayCover(works.thumb_url);
				}
			}
			// With something playable, playback starts at once and the detail refreshes silently;
			// otherwise the refresh shows a loading dialog.
			if(hasVideoSource()) {
				playUrl(hasLocalFile() ? works.mLocalPath : works.video_url);
				requestDetail(false);
			} else {
				requestDetail(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPlayRequested() {
		requestDetail(true);
	}

	/**
	 * 分享视频
	 */
	private void showShareDialog() {
		releaseExportTask();
		if(hasVideoSource()) {
			createShareDialog();
			shareDialog.show();
		} else {
			notifyActivity(R.string.video_url_requesting);
		}

	}

	/**
	 * 导出视频
	 */
	private void exportVideo() {
		if(hasVideoSource()) {
			// A local file is copied to the save directory and shared directly. Otherwise the
			// previous exporter is released and a new one opens video_url.
			if(hasLocalFile()) {
				String localFile = prepareLocalFile();
				WorksExporter.shareFile(context, localFile);
			} else {
				releaseExportTask();
				exportTask = new WorksExporter(activity, 1);
				exportTask.shareTitle = works.name;
				exportTask.shareDesc = works.description;
				exportTask.shareLink = works.thumb_url;
				exportTask.openExport(works.video_url, null);
			}
		} else {
			notifyActivity(R.string.video_url_requesting);
		}
	}

	/**
	 * 下载
	 */
	private void downloadVideo() {
		if(hasVideoSource()) {
			if(hasLocalFile()) {
				// The copy is the save, so the dialog follows immediately with no download.
				prepareLocalFile();

				ShareWeChatDialog shareDialog = new ShareWeChatDialog(context);
				shareDialog.show();
			} else {
				workDownloader = new WorkDownloader(activity, this);
				workDownloader.startWorkDownload(works.name, works.video_url, 1);
			}
		} else {
			notifyActivity(R.string.video_url_requesting);
		}
	}

	/**
	 * 复制本地视频到保存目录
	 */
	private String prepareLocalFile() {
		String targetVideo = null;
		if(StringUtils.isNotEmpty(works.video_url)) {
			// The name comes from works.name plus the extension of video_url, or ".mp4" without a
			// URL. For example, name "a/b" with no URL gives the save directory plus "a_b.mp4".
			targetVideo = GlobalConfig.getInstance().getVideoSaveDir() + toFileName(works.name + FileNameUtils.getExtension(works.video_url));
		} else {
			targetVideo = GlobalConfig.getInstance().getVideoSaveDir() + toFileName(works.name + ".mp4");
		}
		FileUtils.copyFile(new File(works.mLocalPath), new File(targetVideo));
		FileUtils.scanMediaFile(context, targetVideo);
		return targetVideo;
	}

	private static String toFileName(String name) {
		// Both slash kinds become underscores, so a work name cannot add directory levels.
		return name.replace('/', '_').replace('\\', '_');
	}

	private void releaseExportTask() {
		if(exportTask != null) {
			exportTask.release();
			exportTask = null;
		}
	}

	private void createShareDialog() {
		shareDialog = new ShareDialog(context, works.thumb_url, works.name, works.description, works.id, works.video_url,
				7, 7);
	}

	private void sendMaterialText() {
		String material = works.getMaterialText();
		if(StringUtils.isNotEmpty(material)) {
			// The audit is sent only online and only after handleSensitiveCheck has created
			// sensitiveHelper. Without a network, the action is neither run nor resumed.
			if(NetworkChecker.isNetworkAvailable(context)){
				if(sensitiveHelper != null) {
					sensitiveHelper.startRequest(material);
					showLoadingDialog(-1, true, 2);
				}
			}else
				notifyActivityMessage("网络未连接");
		} else {
			// With no material text there is nothing to audit, so the pending action runs
			// directly.
			showAlertForAction();
		}
	}

	private void requestDetail(boolean showLoading) {
		if(works != null) {
			// Only the newest detail request stays active, matching the identity check in
			// onHttpResult.
			cancelDetailRequest();
			detailRequest = new VideoWorksDetailRequest(this, works.id);
			detailRequest.start(context);

			if(showLoading)
				showLoadingDialog(-1, true, 1);
		}

	}

	private void handleSensitiveCheck(int type) {
		if(sensitiveHelper == null) {
			sensitiveHelper = new RequestHandler(context, this);
		}
		pendingAction = type;
		// Checked in order: noSensitive runs the action; sensitive_exist 1 shows the alert; -1
		// uses a cached audit or requests one. Any other sensitive_exist value, or an audit_ret
		// other than 0 or 1, does nothing.
		if(works.noSensitive()) {
			showAlertForAction();
		} else if(works.sensitive_exist == 1) {
			showSensitiveDialog();
		} else if(works.sensitive_exist == -1) {
			if(auditResult != null) {
				if(auditResult.audit_ret == 1) {
					showAlertForAction();
				} else if(auditResult.audit_ret == 0) {
					showSensitiveDialog();
				}
			} else {
				sendMaterialText();
			}
		}
	}

	@Override
	public void onResponse(HttpResponse2 data, int id) {
		onAuditResult(data, id);
	}

	private void onAuditResult(HttpResponse2 data, int id) {
		dismissDialog();
		// Errors (ids 1 and 2) and failed audits let the action proceed; only a successful audit
		// with audit_ret 0 blocks it.
		if(id == 1) {
			showAlertForAction();// continue
		} else if(id == 2) {
			showAlertForAction();// continue
		} else if(((CommAduitTextResult) data).requestSuccess()) {
			auditResult = ((CommAduitTextResult) data);
			if(auditResult.audit_ret == 0) {
				showSensitiveDialog();
			} else {
				showAlertForAction();
			}
		} else {
			showAlertForAction();// continue
		}
	}

	private void onDetailResult(HttpResponse2 data, int id) {
		dismissDialog();

		if(id == 1) {
			// Errors are reported only when nothing is playable, so a failed background refresh
			// stays silent.
			if(!hasVideoSource())
				notifyActivity(R.string.network_exception_retry_later);
		} else if(id == 2) {
			if(!hasVideoSource())
				notifyActivity(R.string.network_timeout);
		} else {
			VideoWorksDetailResult result = ((VideoWorksDetailResult) data);
			if(result.requestSuccess()) {
				if(result.works != null) {
					worksDetailResult = result;
					works = result.works;
					works.mLocalPath = localPath;
					if(activity instanceof BaseTitleActivity) {
						((BaseTitleActivity) activity).refreshTitle();
					}
					displayCover(works.thumb_url);
					// Local playback is not replaced by the URL.
					if(!hasLocalFile()) {
						playUrl(works.video_url);
					}
					createShareDialog();

					AppCache.saveVideoWorksDetail(result, works.id);
				}
			} else {
				if(!hasVideoSource())
					notifyActivityMessage(result.getMessage());
			}
		}
	}

	private boolean hasLocalFile() {
		return StringUtils.isNotEmpty(works.mLocalPath) && FileUtils.fileExists(works.mLocalPath);
	}

	private boolean hasVideoSource() {
		return works != null && (StringUtils.isNotEmpty(works.video_url) || hasLocalFile());
	}

	private void cancelDetailRequest() {
		if(detailRequest != null) {
			detailRequest.cancel();
			detailRequest = null;
		}
	}

	private void showSensitiveDialog() {
		String tipsLabel = "失败";
		// Picks the alert title from pendingAction, falling back to the generic label.
		switch(pendingAction) {
		case 1:
			tipsLabel = "保存失败";
			break;
		case 2:
			tipsLabel = "导出失败";
			break;
		default:
			break;
		}
		if(sensitiveHelper != null) {
			sensitiveHelper.showAlert(tipsLabel, context.getResources().getString(R.string.dlg_sensitive_content));
		}
	}

	private void showAlertForAction() {
		switch(pendingAction) {
		case 1:
			downloadVideo();
			break;
		case 2:
			exportVideo();
			break;
		default:
			break;
		}
	}
}
