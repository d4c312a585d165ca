/*
 * Shows a video template's preview and lets the user fetch its material package, edit text and
 * image materials, audition text as speech and synthesize a new video. Template data comes from
 * the local cache first, then the network. The package is reused from disk, copied from a temp dir
 * or downloaded, then unzipped and parsed into a VideotmpConfig that feeds both the list adapter
 * and a VideoSynthesizer. Replies, download callbacks, picker results and player broadcasts
 * re-enter through listener methods, and uiHandler messages 1510, 1520 and 1530 move work onto the
 * page's handler. Synthesis waits for the price list, which decides the watermark.
 */
package com.iflytek.uvoice.create.video;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.SdCardChecker;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadErrorMessages;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.image.ImageZoomHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.FileAudioSource;
import com.iflytek.musicplayer.LyricLine;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.VideoSynthDialog;
import com.iflytek.uvoice.create.video.engine.MaterialPackageManager;
import com.iflytek.uvoice.create.video.engine.TextFileUtils;
import com.iflytek.uvoice.create.video.engine.VideoSynthesizer;
import com.iflytek.uvoice.helper.ApkUnzipper;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.ImagePicker;
import com.iflytek.uvoice.helper.PhotoPicker;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.StreamAudioPlayer;
import com.iflytek.uvoice.http.request.PriceListRequest;
import com.iflytek.uvoice.http.request.TemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.SynthConfigRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page for a local video template. It implements every callback interface its helpers report to,
 * so network, download, picker, package-loader, synthesizer and uploader results all land on this
 * one object and share its fields. Requests are matched to replies by identity against the stored
 * request fields.
 */
public class LocalVideoDetailPage extends VideoPlayPage implements HttpResponseListener,
		DownloadCallback, VideoCreateAdapter.MaterialActionListener,MaterialPackageManager.MaterialPackageListener,
		VideoSynthesizer.VideoSynthesizerListener, VideoWorksSubmitter.SubmitCallback, ImagePicker.CropResultListener,
		PhotoPicker.CropCallback
{
	// 素材包管理器加载时的基础进度
	private int synthBaseProgress = 0;
	// 是否允许请求模板详情
	private boolean loadEnabled = true;
	/**
	 * Set by the button pressed: true for generate, false for preview. synthesize checks it to
	 * decide whether a logged-out user must log in first.
	 */
	private boolean needsLogin;
	/**
	 * Filled either from AppCache on delayed init or from a successful detail reply; its template
	 * replaces the one passed to the constructor.
	 */
	private Video_template_detailResult templateDetail;
	private XRecyclerView recyclerView;
	/**
	 * Stays null until a price request succeeds; checkAndSynthesize will not synthesize without
	 * it, and needsWatermark returns false while it is null.
	 */
	private Video_price_listResult priceList;
	private Prog prog;
	private VideoTemplate template;
	private TemplateDetailRequest templateRequest;
	/**
	 * Final cache path of the audio being streamed by a network TTS item; paired with
	 * tempAudioPathTmp, its path plus ".tmp", which receives the stream until the streamdata_end
	 * broadcast renames it here.
	 */
	private String tempAudioPath;
	private String tempAudioPathTmp;
	private View descLayout2;
	private View createBtnLayout;
	private TextView createBtnText;
	private TextView descText;
	private ProgressBar downloadProgressBar;
	/**
	 * Counts download progress callbacks so the button text is only redrawn on every sixth one.
	 */
	private int progressTick;
	/**
	 * The item this page handed to the player service; broadcasts about any other item are treated
	 * as this page's playback having stopped.
	 */
	private PlayableItem currentPlayerItem;

	private RelativeLayout playerLayout;
	/**
	 * Non-null while a package download started here is running; prepareMaterials uses it to
	 * cancel a repeat download of the same template.
	 */
	private DownloadTask packageDownloadTask;
	/**
	 * Parsed config.txt of the unpacked package; its materials list is the one the adapter shows
	 * and the user edits in place.
	 */
	private VideotmpConfig templateConfig;
	/**
	 * Upload path and URL returned from the completion screen (request code 6) or reported by
	 * onVideoUploaded; compared with synthesizedPath to decide whether an upload can be reused.
	 */
	private String uploadVideoPath;
	private String uploadVideoUrl;
	/**
	 * Path of the last synthesized video; once set, onResume2 plays it and checkAndSynthesize no
	 * longer asks about unedited materials.
	 */
	private String synthesizedPath;
	private VideoSynthesizer synthesizer;
	private PriceListRequest priceRequest;
	//标记是否在拿到价格信息后进行合成
	private boolean waitingForPrice;
	/**
	 * Works id reported by onWorksSaved and placed on the VideoWorks opened after a pay order is
	 * created.
	 */
	private String worksId;

	private View editLayout;
	private View previewBtn;
	private View generateBtn;
	private RelativeLayout container;
	private View lineView;

	private MusicStateReceiver playerReceiver;
	private ImageZoomHelper imageZoomHelper;
	private SimpleDraweeView zoomImageView;

	private VideoSynthDialog loadingDialog2; // 显示合成进度的
	private ConfirmDialog cancelDialog; // 取消确认框
	/**
	 * Adapter position (without headers) of the material being auditioned or edited; -1 means
	 * none, which notifyMaterialChanged ignores. previousIndex keeps the prior value so both rows
	 * can be redrawn when playback moves.
	 */
	private int currentIndex = -1;
	private int previousIndex = -1;
	/**
	 * Blocks a second crop from starting until onActivityResult2 reports the first one back.
	 */
	private boolean imageBusy = false;

	//标记合成框关闭时是否需要显示取消框
	private boolean showCancelOnDismiss = true;
	private PhotoPicker imageDecorator;
	private ImagePicker poiDecorator;
	private LinearLayoutManager layoutManager;
	private SynthInfo currentSynthInfo;

	private ImageMaterial currentImageMaterial;

	private VideoCreateAdapter materialAdapter;

	private SynthConfigRequest synthConfigRequest;
	private App_cfg_synth_serverResult synthServerConfig;
	/**
	 * Set in onResume2; synthesize reports the seconds elapsed since then as the "dur" event
	 * parameter.
	 */
	private long resumeTimeMillis;

	/**
	 * loadEnabled false stops requestTemplateDetail from ever sending, so the page relies only on
	 * the passed template and the cached detail.
	 */
	public LocalVideoDetailPage(Context context, Application application, AnimationActivity activity, Prog prog, VideoTemplate template,RelativeLayout container,boolean loadEnabled) {
		super(context, application, activity);
		this.prog = prog;
		this.template = template;
		this.container=container;
		this.loadEnabled = loadEnabled;
	}

	private boolean hasVideoUrl() {
		return template != null && StringUtils.isNotEmpty(template.video_url);
	}

	/**
	 * With a template, fills price, use count, cover and description; the original price is only
	 * set when it differs from the current price text. Without one, the description block and
	 * divider are hidden.
	 */
	private void showTemplateInfo() {
		if (template != null) {
			if(StringUtils.isNotEmpty(template.price_desc)){
				priceView.setText(template.price_desc);
				//有折扣信息的情况下，显示原价
				if(!template.price_desc.equals(template.price_desc_prediscount)){
					originalPriceView.setText(template.price_desc_prediscount);
				}
			}
			// Example: used_times formatted by NumberFormatUtils, then shown as that text followed
			// by "次 使用".
			useTimesView.setText(String.format("%s次 使用", NumberFormatUtils.format(template.used_times)));
			displayCover(template.thumb_url);
			if (StringUtils.isNotEmpty(template.description)) {
				descText.setText(template.description);
				descText.setVisibility(View.VISIBLE);
			} else {
				descText.setVisibility(View.GONE);
			}
		} else {
			descLayout2.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancelling and nulling the field also makes any late reply for the old request miss the
	 * identity check in onHttpResult.
	 */
	private void cancelTemplateRequest() {
		if (templateRequest != null) {
			templateRequest.cancel();
			templateRequest = null;
		}

	}

	/**
	 * Example: 4 materials, 2 edited, no earlier synthesis, shows the confirm dialog; 0 edited
	 * shows the no-modify tip; 4 edited, or any edits after a synthesis, synthesize at once.
	 * Without a price list it requests one and sets waitingForPrice so onPriceResult calls back
	 * here.
	 */
	private void checkAndSynthesize() {
		// Brings the player state in line before counting, since normalizing and synthesis may
		// change what the list shows.
		syncPlayerState();
		if (priceList != null) {
			if (template != null && templateConfig != null) {
				final List<Material> materials = templateConfig.materials;
				// Normalizes replacement texts first so the count below sees the same text the
				// synthesizer will use.
				replaceTextPlaceholders(materials);
				//只有文字和图片才统计个数
				int replaceCount = countModifiedMaterials(materials);
				int materialCount = templateConfig.materialSize();
				if (replaceCount <= 0 && materialCount > 0) {
					notifyActivity(R.string.video_create_nomodify);
				} else if (replaceCount < materialCount && StringUtils.isEmpty(synthesizedPath)) {
					showAddParamDialog();
				} else {
					//合成
					synthesize();
				}
			}
		} else {
			waitingForPrice = true;
			//获取价格列表,请求成功后执行checkAndSynthesize
			requestPriceList(true);
		}
	}

	/**
	 * Confirming synthesizes anyway with the partial edits; cancelling does nothing.
	 */
	private void showAddParamDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.video_create_addparam), "", true);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				//合成
				synthesize();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	//合成
	private void synthesize() {
		// Only the generate path requires login. The login screen is started with request code 2,
		// and onActivityResult2 calls synthesize again when it returns OK.
		if (needsLogin && !UserManager.getInstance().isLoggedIn()) {
			Intent i = new Intent(activity, LoginActivity.class);
			i.putExtra("fromtype", 6);
			activity.startWithAnim(i, 2, R.anim.push_left_in,
					R.anim.push_right_out);
		} else {
			// With no synthesizer yet (package not loaded) no dialog or synthesis starts, but the
			// event below is still reported.
			if (synthesizer != null) {
				//显示加载框
				showSynthDialog();
				//是否需要打上水印
				synthesizer.start(templateConfig, needsWatermark());
			}

			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			// Example: resumed 90 500 ms before the tap gives "90" after integer division by 1000.
			map.put("dur", String.valueOf((System.currentTimeMillis()-resumeTimeMillis)/1000));
			EventTracker.reportEventWithParams(context, "0602004_01", map);
		}
	}

	/**
	 * Each call builds a new progress dialog. Dismissing it by the user asks for cancel
	 * confirmation; dismissals made through dismissSynthDialog clear showCancelOnDismiss first, so
	 * they skip the prompt and restore the flag.
	 */
	private void showSynthDialog() {
		loadingDialog2 = new VideoSynthDialog(context);
		loadingDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (synthesizer != null) {
					//标记是否执行cancel
					if (!showCancelOnDismiss) {
						// Restores the default so the next user dismissal prompts again.
						showCancelOnDismiss = true;
						return;
					}

					cancelDialog = new ConfirmDialog(context, context.getString(R.string.local_video_synth_cancel), "", "确认", "取消", false);
					cancelDialog.setListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Stops the running synthesis; confirming does not re-show the
							// progress dialog.
							synthesizer.cancel();
						}

						@Override
						public void onCancel() {
							//重新显示对话框
							if (loadingDialog2 != null) {
								// Re-shows the same dialog instance, so synthesis progress keeps
								// updating it.
								loadingDialog2.show();
							}
						}
					});
					cancelDialog.show();
				}
			}
		});
		loadingDialog2.show();
	}


	/**
	 * 更新素材包下载按钮的显示状态
	 */
	private void updateDownloadUi(boolean showProgress) {
		if (showProgress) {
			createBtnLayout.setBackgroundResource(R.drawable.play_video_create_bg);
			createBtnText.setTextColor(context.getResources()
					.getColor(R.color.highlight_client_color));
			// The format string gets the percent number and a literal "%" is appended after
			// formatting.
			createBtnText.setText(String.format(context.getString(R.string.videotmp_download_progress), 0) + "%");
			downloadProgressBar.setProgress(0);
			downloadProgressBar.setVisibility(View.VISIBLE);
		} else {
			createBtnLayout.setBackgroundResource(R.drawable.play_create_bg);
			createBtnText.setTextColor(context.getResources().getColor(
					R.color.white));
			createBtnText.setText(R.string.videocreate_title);
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Listens on LocalBroadcastManager for player service broadcasts and keeps the material rows
	 * in step with the audition that this page started.
	 */
	private class MusicStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PlayerService playerService = PlayerHelper.getPlayerService();
			// Broadcasts with no action, or arriving while no player service exists, are ignored.
			if (action == null || playerService == null) {
				return;
			}

			PlayableItem currentItem = playerService.getCurrentItem();
			// Any broadcast while the service plays something other than this page's item clears
			// the adapter's player and redraws the current row.
			if (currentPlayerItem == null
					|| currentItem == null
					|| currentItem != currentPlayerItem) {
				onPlaybackStopped();
				return;
			}

			if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
				// 播放器状态发生改变
				String stateString = intent.getStringExtra("playstate");
				// The extra holds the enum constant's name; only PLAYING triggers a row redraw
				// here.
				SimpleMediaPlayer.PlayState state = Enum.valueOf(SimpleMediaPlayer.PlayState.class, stateString);
				if (state == null) {
					onPlaybackStopped();
					return;
				}
				switch (state) {
					case PLAYING:
						refreshCurrentItem();
						break;
					default:
						break;
				}
			} else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
				// 缓冲中，不处理
			} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
				//正常播完
				onPlaybackStopped();
			} else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
				//播放被强制停止
			} else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
				//播放出错
				onPlaybackError();
			} else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
				//音量改变
				intent.getIntExtra("volumevalue", 0);
			} else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
				//播放准备
			} else if ("com.iflytek.woting.phone".equals(action)) {
				//来电状态，不处理
			} else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
				//流式数据接收完毕，将临时文件改为缓存文件
				if (tempAudioPath != null && tempAudioPathTmp != null) {
					File f = new File(tempAudioPath);
					if (f.exists()) {
						f.delete();
					}
					File tmpFile = new File(tempAudioPathTmp);
					if (tmpFile.exists()) {
						tmpFile.renameTo(f);
					}
					tempAudioPath = null;
					tempAudioPathTmp = null;
				}
			}
		}
	}

	/**
	 * Landscape hides the title bar and create button to give the video the screen; portrait
	 * brings them back before the base class applies its own orientation handling.
	 */
	public void onConfigChanged(Configuration newConfig, View titlebar) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titlebar.setVisibility(View.GONE);
			createBtnLayout.setVisibility(View.GONE);
		} else {
			titlebar.setVisibility(View.VISIBLE);
			createBtnLayout.setVisibility(View.VISIBLE);
		}
		super.applyOrientation(newConfig);
	}

	/**
	 * Clearing the adapter's player turns off the playing state of the current row; does nothing
	 * before materials are bound.
	 */
	private void onPlaybackStopped() {
		if (materialAdapter == null) {
			return;
		}
		materialAdapter.setPlayer(null);
		notifyMaterialChanged(currentIndex);
	}

	//刷新当前条目
	private void refreshCurrentItem() {
		if (materialAdapter == null) {
			return;
		}

		notifyMaterialChanged(currentIndex);
	}

	/**
	 * Same row reset as a stop, plus a playback error toast that is shown even when no materials
	 * are bound.
	 */
	private void onPlaybackError() {
		if (materialAdapter != null) {
			materialAdapter.setPlayer(null);
			notifyMaterialChanged(currentIndex);
		}
		ToastUtils.show(context, context.getString(R.string.playback_error));
	}

	/**
	 * 获取有效的的段落个数
	 *
	 * @param materials 所有段落
	 * @return 已修改的文字段落和已替换的图片段落个数
	 */
	public static int countModifiedMaterials(List<Material> materials) {
		int result = 0;
		if (materials != null && !materials.isEmpty()) {
			int count = materials.size();
			for (int i = 0; i < count; ++i) {
				Material material = materials.get(i);
				if (material instanceof TextMaterial) {
					if (((TextMaterial) material).hasModify()) {
						++result;
					}
				} else if (material instanceof ImageMaterial) {
					if (StringUtils.isNotEmpty(((ImageMaterial) material).mDesImgPath)) {
						++result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 构造裁剪后图片的保存路径
	 *
	 * @return 裁剪后图片的保存路径
	 */
	private String buildImagePath(Material material) {
		String name = null;
		if (synthesizer != null) {
			name = synthesizer.getOutputDir();
		} else {
			name = GlobalConfig.getInstance().getImageDir();
		}
		// 新裁剪的图片使用原图路径+修改时间+.jpg的形式命名
		name += HashUtil.md5(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
		return name;
	}

	/**
	 * errCode 1 and 2 show network and timeout toasts whatever the waiting flag is. A success
	 * stores the list and resumes a pending synthesis; a server error message is shown only when
	 * synthesis was waiting for it.
	 */
	private void onPriceResult(Video_price_listResult result, int errCode) {
		dismissDialog();
		if (errCode == 1) {
			//网络异常
			notifyActivity(R.string.network_exception_retry_later);
		} else if (errCode == 2) {
			//请求超时
			notifyActivity(R.string.network_timeout);
		} else if (result.requestSuccess()) {
			priceList = result;

			if (waitingForPrice) {
				checkAndSynthesize();
			}
		} else {
			//服务器返回错误
			if (waitingForPrice) {
				notifyActivityMessage(result.getMessage());
			}
		}
	}

	/**
	 * Adds the category name/id and template name/id to every tracking event; each pair is skipped
	 * if its source object is null.
	 */
	private void addCommonParams(HashMap<String, String> map) {
		if (map != null) {
			if (prog != null) {
				map.put("c_n", prog.getProg_name());
				map.put("c_id", prog.prog_id);
			}

			if (template != null) {
				map.put("vd_tp_n", template.name);
				map.put("vd_tp_id", template.id);
			}
		}
	}

	/**
	 * 请求价格列表
	 *
	 * @param showLoading 是否显示等待框
	 */
	private void requestPriceList(boolean showLoading) {
		// Any earlier price request is cancelled so only the newest reply is matched. Loading code
		// 4 lets onCancel cancel this request when the dialog is dismissed.
		if (template != null) {
			cancelPriceRequest();
			priceRequest = new PriceListRequest(this, template.id);
			priceRequest.execute(context);
			if (showLoading) {
				showLoadingDialog(-1, true, 4);
			}
		}
	}

	/**
	 * The page receives activity results through this call.
	 */
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// Any returning result ends the image-busy state, even when it is not an image result.
		imageBusy = false;
		// Only one picker gets the result: the photo picker if one was ever created, otherwise the
		// position-aware picker.
		if (imageDecorator != null) {
			imageDecorator.onActivityResult(requestCode, resultCode, data);
		} else if (poiDecorator != null) {
			poiDecorator.onActivityResult(requestCode, resultCode, data);
		}
		// -1 is Activity.RESULT_OK.
		if (resultCode == -1) {
			// Code 2 is the login started in synthesize; code 6 is the completion screen started
			// in onSynthComplete, which hands back the upload path and URL.
			if (requestCode == 2) {
				//登录成功后继续合成
				synthesize();
			} else if (requestCode == 6 && data != null) {
				uploadVideoPath = data.getStringExtra("name_upload_video_path");
				uploadVideoUrl = data.getStringExtra("name_upload_video_url");
			}
		}
	}

	/**
	 * Reads the cached detail on the AppCache worker and posts 1510, so the handler fills the page
	 * with it before the network answers.
	 */
	@Override
	protected void onDelayedInit() {
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				templateDetail = AppCache.getVideoTemplateDetail(template.id);
				uiHandler.obtainMessage(1510).sendToTarget();
			}
		});
	}

	@Override
	protected void onTimerMessage(Message msg) {
		super.onTimerMessage(msg);
		switch (msg.what) {
			// Uses the cached template if present. With a video URL the video plays at once and
			// the detail refresh runs silently; without one the refresh shows a loading dialog.
			case 1510:
				if (templateDetail != null && templateDetail.template != null) {
					template = templateDetail.template;
					((BaseTitleActivity) activity).refreshTitle();
				}
				if (template != null) {
					showTemplateInfo();
				}

				if (hasVideoUrl()) {
					playUrl(template.video_url);
					// 后台请求模板详情
					requestTemplateDetail(false);
				} else {
					requestTemplateDetail(true);
				}
				break;
			// Package failure: restores the button, shows a toast and deletes both the unpacked
			// dir and the zip so the next attempt starts clean.
			case 1520:
				updateDownloadUi(false);
				notifyActivity(R.string.download_failed);
				FileUtils.deleteDir(template.mMaterialFilePath);
				FileUtils.deleteFileIfExists(template.mMaterialZipFilePath);
				break;
			// Posted after unzipping; parses config.txt on the handler.
			case 1530:
				loadLocalTemplateConfig();
				break;
		}
	}

	/**
	 * Replies are routed by comparing the request object with the stored fields; a reply whose
	 * request was cancelled and replaced matches none and is dropped.
	 */
	@Override
	public void onHttpResult(HttpResponse2 httpResult, int errCode) {
		if (httpResult == null) {
			return;
		}

		if (httpResult.getHttpRequest() == templateRequest) {
			onTemplateDetailResult(httpResult, errCode);
		} else if (httpResult.getHttpRequest() == synthConfigRequest) {
			onSynthConfigResult(httpResult, errCode);
		} else if (httpResult.getHttpRequest() == priceRequest) {
			onPriceResult((Video_price_listResult) httpResult, errCode);
		}
	}


	/**
	 * Download callbacks hop to the UI thread with runOnUiThread before touching views; errors
	 * reset the button and report the code and its message.
	 */
	@Override
	public void onDownloadError(DownloadRequest request, int errCode, DownloadProgressInfo info) {
		//更新UI
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateDownloadUi(false);
					notifyActivity(R.string.download_failed);

					HashMap<String, String> map = new HashMap<String, String>();
					addCommonParams(map);
					map.put("err_c", String.valueOf(errCode));
					map.put("err_des", DownloadErrorMessages.getMessage(errCode));
					EventTracker.reportEventWithParams(context, "0602003_09", map);
				}
			});
		}
	}

	@Override
	public void onDownloadProgress(DownloadRequest request, final long downloadSize, final long totalSize, DownloadProgressInfo info) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: the sixth callback with 100 of 200 bytes gives 50%; with
					// synthBaseProgress 50 it becomes 50 + 25 = 75, so the download fills the
					// upper half of the bar.
					progressTick++;
					if (progressTick > 5) {
						progressTick = 0;
						int percent = (int) (downloadSize * 100 / totalSize);
						//有基础进度时，下载进度只占一半
						if (synthBaseProgress > 0) {
							percent = synthBaseProgress + percent / 2;
						}
						downloadProgressBar.setProgress(percent);
						createBtnText.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
						createBtnText.setText(String.format(context.getString(R.string.videotmp_download_progress), percent) + "%");
					}
				}
			});
		}
	}

	@Override
	public void onDownloadStart(DownloadRequest request, DownloadProgressInfo info) {
		//更新UI
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateDownloadUi(true);
				}
			});
		}
	}

	/**
	 * Remembers the material and row for onCropped. When the synthesizer's config has a poi map,
	 * only materials whose poi_data key is in it open the position-aware picker; with no map the
	 * plain photo picker opens.
	 */
	@Override
	public void onImageReplace(ImageMaterial material, int index) {
		if (material != null) {
			currentImageMaterial = material;
			currentIndex = index;
			if (synthesizer != null && synthesizer.config != null && synthesizer.config.poiMap != null) {
				if (synthesizer.config.poiMap.containsKey(material.poi_data)) {
					//替换图片
					poiDecorator = new ImagePicker(this);
					Poi_data.Poi poi = synthesizer.config.poiMap.get(material.poi_data);
					poiDecorator.startPickImage(activity, material.decoration, poi, buildImagePath(material));
				}
			} else {
				imageDecorator = new PhotoPicker(this);
				imageDecorator.startPick(activity, 0, 0, buildImagePath(material));
			}
		}
	}

	/**
	 * Needs a non-empty edit_ref. The full-screen zoom view is inflated once and added over the
	 * container, black and hidden, then reused; the thumbnail's Uri tag, if any, is passed as the
	 * original image.
	 */
	@Override
	public void onMaterialClick(Material material, SimpleDraweeView view) {
		if (material != null && StringUtils.isNotEmpty(material.edit_ref) && view != null) {
			if (imageZoomHelper == null) {
				imageZoomHelper = new ImageZoomHelper();
			}
			if (zoomImageView == null) {
				zoomImageView = (SimpleDraweeView) LayoutInflater
						.from(UVoiceApplication.getInstance()).inflate(
								R.layout.zoom_image_view, null);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				container.addView(zoomImageView, lp);
				zoomImageView.setBackgroundColor(Color.BLACK);
				zoomImageView.setVisibility(View.GONE);
			}

			String originalImage = null;
			Uri tag = (Uri) view.getTag(R.id.ic__uri);
			if (tag != null) {
				originalImage = tag.toString();
			}
			imageZoomHelper.zoomIn(container, view, zoomImageView,
					originalImage, material.edit_ref, true);
		}
	}

	/**
	 * Normalizes the replacement text, redrawing the row when it changes, then auditions the
	 * material with its anchor, speed and volume, using destinate or, if empty, the original text.
	 */
	@Override
	public void onTextClick(TextMaterial material, int index) {
		//ui更新
		if (material != null && template != null) {
			if (StringUtils.isNotEmpty(material.mDesReplaceable)) {
				String temp = material.mDesReplaceable;
				material.mDesReplaceable = VideoDetailFragment
						.normalizeText(material.mDesReplaceable);
				//由于所有字段都得转换一次，这里顺便给destinate字段转换一次
				material.destinate = VideoDetailFragment
						.normalizeText(material.destinate);
				// Replacement text that normalizes to empty also clears destinate, so the audition
				// falls back to the original text.
				if (StringUtils.isEmpty(material.mDesReplaceable)) {
					//待替换文字为空的时候，目标文字也设置为空
					material.destinate = null;
				}
				//需要刷新
				if (material.mDesReplaceable != null
						&& !material.mDesReplaceable.equals(temp)) {
					//更新显示内容
					notifyMaterialChanged(index);
				}
			}

			//待替换的文字只有空白时提示，否则进行试听合成
			if (material.mDesReplaceable != null
					&& StringUtils.isEmpty(material.mDesReplaceable)
					&& material.mDesReplaceable.length() > 0) {
				notifyActivity(R.string.video_create_emptytext_tip);
			} else {
				syncPlayerState();

				previousIndex = currentIndex;
				currentIndex = index;
				//音量设置为合成的时候的音量
				currentSynthInfo = new SynthInfo();
				currentSynthInfo.speaker_no = material.anchor;
				currentSynthInfo.speaking_text = StringUtils
						.isNotEmpty(material.destinate) ? material.destinate
						: material.original;
				currentSynthInfo.speaking_rate = String
						.valueOf(material.speed);
				currentSynthInfo.speaking_volumn = String
						.valueOf(material.volumn);
				//开始合成
				if (synthServerConfig == null
						|| synthServerConfig.size() <= 0) {
					synthServerConfig = AppCache.getSynthServer();
				}
				if (synthServerConfig != null
						&& synthServerConfig.size() > 0) {
					// The rows are redrawn only when a new item was started; resuming the same
					// item leaves them alone.
					if (startSpeechSynth(currentSynthInfo)) {
						materialAdapter.setPlayingPosition(index);
						materialAdapter.setPlayer(currentPlayerItem);
						notifyMaterialChanged(previousIndex);
						notifyMaterialChanged(currentIndex);
					}
				} else {
					requestSynthConfig(null);
				}
			}
		}
	}

	/**
	 * Called after the submitter creates an order; opens the works detail with the id from
	 * onWorksSaved and the local synthesized path.
	 */
	@Override
	public void onPayOrderCreated(Pay_order_genResult result) {
		dismissDialog();
		//打开作品详情页面
		Intent i = new Intent(activity, VideoWorksDetailActivity.class);
		VideoWorks works = new VideoWorks();
		works.id = worksId;
		if (template != null) {
			works.name = template.name;
			works.thumb_url = template.thumb_url;
			works.mLocalPath = synthesizedPath;
		}
		i.putExtra("vodeo_works_detail",
				works);
		activity.startWithAnim(
				i,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onWorksSaved(String id) {
		this.worksId = id;
	}

	/**
	 * Records the uploaded video and shows a loading dialog with code 5, which onCancel does not
	 * cancel.
	 */
	@Override
	public void onVideoUploaded(String path, String url) {
		uploadVideoPath = path;
		uploadVideoUrl = url;
		showLoadingDialog(-1, false, 5);
	}

	/**
	 * Switches the create button into progress mode at 0%.
	 */
	@Override
	public void getSdkVersion() {
		updateDownloadUi(true);
	}

	/**
	 * Continues into the material package lookup or download.
	 */
	@Override
	public void onScreenOn() {
		prepareMaterials();
	}

	/**
	 * Restores the create button and reports the ttf download failure.
	 */
	@Override
	public void onScreenOff() {
		updateDownloadUi(false);
		notifyActivityMessage("ttf文件下载失败");
	}

	/**
	 * Unzips the finished download; unzipMaterials posts 1520 or 1530 to the handler for the
	 * follow-up.
	 */
	@Override
	public void onDownloadComplete(DownloadRequest request, DownloadProgressInfo info) {
		if (packageDownloadTask != null) {
			unzipMaterials(packageDownloadTask.getSavePath());
			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			EventTracker.reportEventWithParams(context, "0602003_08", map);
		}
	}

	/**
	 * Re-crops an already replaced image from its source path. The picker used must already exist
	 * from an earlier onImageReplace call on this page, and imageBusy stops a second crop until
	 * the result returns.
	 */
	@Override
	public void onImageEdit(ImageMaterial material, int index) {
		if (!imageBusy) {
			if (material != null && StringUtils.isNotEmpty(material.mDesImgPath)) {
				if (!imageBusy) {
					imageBusy = true;
					currentImageMaterial = material;
					currentIndex = index;
					if (synthesizer != null && synthesizer.config != null && synthesizer.config.poiMap != null) {
						if (synthesizer.config.poiMap.containsKey(material.poi_data)) {
							// 裁剪图片
							Poi_data.Poi poi = synthesizer.config.poiMap.get(material.poi_data);
							poiDecorator.startCrop(activity, material.decoration, poi, material.mSrcImgPath, buildImagePath(material));
						}
					} else {
						imageDecorator.startCrop(activity, 0, 0, material.mSrcImgPath, buildImagePath(material));
					}
				}

			}
		}
	}

	/**
	 * Only replaced images react: clearing both paths makes the material count as unmodified again
	 * in countModifiedMaterials.
	 */
	@Override
	public void onImageDelete(ImageMaterial material, int index) {
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath)) {
			material.mDesImgPath = null;
			material.replaced_img = null;
			if (materialAdapter != null) {
				notifyMaterialChanged(index);
			}
		}
	}

	/**
	 * Closes a pending cancel prompt, since synthesis has ended; an empty result path leaves the
	 * progress dialog alone.
	 */
	@Override
	public void onSynthesized(String temp) {
		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}
		if (StringUtils.isNotEmpty(temp)) {
			onSynthComplete(temp);
		}
	}

	@Override
	public void onSynthProgress(int progress) {
		if (loadingDialog2 != null) {
			loadingDialog2.setProgress(progress);
		}
	}

	/**
	 * Stores the source and cropped paths on the material chosen by onImageReplace or onImageEdit;
	 * replaced_img is cleared alongside mDesImgPath.
	 */
	@Override
	public void onCropped(Bitmap orig, String imagePath,String outputPath) {
		if (currentImageMaterial != null) {
			currentImageMaterial.mSrcImgPath = imagePath;
			currentImageMaterial.mDesImgPath = outputPath;
			currentImageMaterial.replaced_img = null;
			if (materialAdapter != null) {
				notifyMaterialChanged(currentIndex);
			}
		}
	}

	@Override
	public void onVideoPause() {
		super.onVideoPause();
		HashMap<String, String> map = new HashMap<String, String>();
		addCommonParams(map);
		EventTracker.reportEventWithParams(context, "0602001_04", map);
	}

	@Override
	public void onVideoPlay() {
		super.onVideoPlay();
		HashMap<String, String> map = new HashMap<String, String>();
		addCommonParams(map);
		EventTracker.reportEventWithParams(context, "0602001_03", map);
	}

	@Override
	public void onUploadFailed() {
		dismissSynthDialog();
		notifyActivityMessage("合成失败");
	}

	/**
	 * Upload fills the lower half of the bar: 50 of 100 bytes gives 50 / 2 = 25%.
	 */
	@Override
	public void onUploadProgress(long current, long sum) {
		int percent = (int) (current * 100 / sum) / 2;
		downloadProgressBar.setProgress(percent);
		createBtnText.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
		createBtnText.setText(String.format(context.getString(R.string.videotmp_download_progress), percent) + "%");
	}

	/**
	 * When a synthesized video exists and is not the one loaded, the player is released and the
	 * synthesized file plays instead of the template preview.
	 */
	@Override
	public void onResume2() {
		super.onResume2();
		//如果已经合成过视频，则需要播放合成的视频
		if (StringUtils.isNotEmpty(synthesizedPath) && !synthesizedPath.equals(videoUrl)) {
			releasePlayer();
			playVideo(synthesizedPath, false);
		}
		//记录页面开启时间
		resumeTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Stops any running package download, stops broadcast delivery and frees the synthesizer so
	 * late callbacks find it null.
	 */
	@Override
	public void onDestroy2() {
		super.onDestroy2();
		cancelPackageDownload();
		unregisterMusicReceiver();
		if (synthesizer != null) {
			synthesizer.release();
			synthesizer = null;
		}
	}


	/**
	 * Inflates the layout, wires the create, preview and generate buttons to onClick and attaches
	 * the player view from the base class.
	 */
	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater
				.inflate(
						R.layout.videodetail_locallayout,
						null);
		playerLayout = (RelativeLayout) rootView.findViewById(R.id.player_layout);

		descLayout2 = rootView.findViewById(R.id.desc_layout);
		createBtnLayout = rootView.findViewById(R.id.create_btn_layout);
		createBtnText = (TextView) rootView.findViewById(R.id.create_btn);
		downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

		descText = (TextView) rootView.findViewById(R.id.desc);
		createBtnLayout.setOnClickListener(this);

		editLayout = rootView.findViewById(R.id.edit_layout);
		previewBtn = rootView.findViewById(R.id.preview_btn);
		generateBtn = rootView.findViewById(R.id.generate_btn);
		previewBtn.setOnClickListener(this);
		generateBtn.setOnClickListener(this);
		lineView = rootView.findViewById(R.id.line);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		// Example: on a 1080 px wide screen the divider starts at 360 px plus 11 dp converted to
		// pixels.
		lp1.leftMargin = ScreenUtils.getScreenWidth(context) * 1 / 3 + DensityUtils.dp2px(11.0F, context);

		recyclerView = (XRecyclerView) rootView.findViewById(R.id.listview);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		// Loading more is off, so the list holds only the bound materials.
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.refresh();

		playerLayout.addView(inflateView(inflater));

		HashMap<String, String> map = new HashMap<String, String>();
		addCommonParams(map);
		EventTracker.reportEventWithParams(context, "0602000_06", map);

		return rootView;
	}

	@Override
	public CharSequence getLoadingText() {
		return template != null ? template.name : "";
	}

	/**
	 * 请求模板详情
	 *
	 * @param showLoading 是否显示等待框
	 */
	private void requestTemplateDetail(boolean showLoading) {
		if (template != null && loadEnabled) {
			//取消之前的请求
			cancelTemplateRequest();
			templateRequest = new TemplateDetailRequest(this, template.id);
			templateRequest.execute(context);
			if (showLoading) {
				showLoadingDialog(-1, true, 1);
			}
		}
	}

	// 请求模板详情返回
	private void onTemplateDetailResult(HttpResponse2 response, int errCode) {
		dismissDialog();
		if (errCode == 1) {
			// 网络异常,已有视频地址时不提示
			if (!hasVideoUrl()) {
				notifyActivity(R.string.network_exception_retry_later);
			}
		} else if (errCode == 2) {
			// 请求超时,已有视频地址时不提示
			if (!hasVideoUrl()) {
				notifyActivity(R.string.network_timeout);
			}
		} else {
			Video_template_detailResult result = (Video_template_detailResult) response;
			//请求返回成功
			if (result.requestSuccess()) {
				if (result.template != null) {
					templateDetail = result;
					template = templateDetail.template;
					((BaseTitleActivity) activity).refreshTitle();
					playUrl(template.video_url);
					showTemplateInfo();
					AppCache.saveVideoTemplateDetail(templateDetail, template.id);
					//获取价格列表(后台获取)
					requestPriceList(false);
				}
			} else {
				if (!hasVideoUrl()) {
					// 返回失败信息
					notifyActivityMessage(result.getMessage());
				}
			}
		}
	}

	/**
	 * 规范化所有文字段落的替换文字
	 * @param materials 所有段落
	 */
	private void replaceTextPlaceholders(List<Material> materials) {
		if (materials != null && !materials.isEmpty()) {
			int count = materials.size();
			for (int i = 0; i < count; ++i) {
				Material material = materials.get(i);
				if (material != null) {
					if (material instanceof TextMaterial) {
						if (StringUtils.isNotEmpty(((TextMaterial) material).destinate)) {
							((TextMaterial) material).destinate = VideoDetailFragment.normalizeText(((TextMaterial) material).destinate);
							String temp = ((TextMaterial) material).mDesReplaceable;
							((TextMaterial) material).mDesReplaceable = VideoDetailFragment.normalizeText(((TextMaterial) material).mDesReplaceable);
							if (StringUtils.isEmpty(((TextMaterial) material).mDesReplaceable)) {
								((TextMaterial) material).destinate = null;
							}
							if (temp != null && !temp.equals(((TextMaterial) material).mDesReplaceable)) {
								notifyMaterialChanged(i);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 刷新
	 * @param position 所要更新内容的索引位置
	 */
	private void notifyMaterialChanged(int position) {
		if (materialAdapter != null && position >= 0) {
			materialAdapter.notifyItemChanged(recyclerView.getHeadersCount() + position);
		}
	}


	/**
	 * Create button: with an SD card, goes straight to the package when the package manager is
	 * ready, else loads it first and sets a 50% base so the following download fills 50 to 100.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == createBtnLayout) {
			if (SdCardChecker.isAvailable()) {
				MaterialPackageManager m=MaterialPackageManager.getInstance();
				if(m.isReady()) {
					prepareMaterials();
				}else {
					synthBaseProgress = 50;
					m.load(activity,this);
				}
			} else {
				notifyActivityMessage("请检查SD卡");
			}
			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			EventTracker.reportEventWithParams(context, "0602002_01", map);

		} else if (v == previewBtn) {
			// Preview skips the login requirement; generate below needs login.
			needsLogin = false;
			//预览
			checkAndSynthesize();
		} else if (v == generateBtn) {
			needsLogin = true;
			//合成
			checkAndSynthesize();
		}
	}

	/**
	 * When a download task exists and the download manager is ready, pressing create again for the
	 * same template cancels it; otherwise a download or local lookup starts. Without a package URL
	 * or id the detail is requested again.
	 */
	private void prepareMaterials() {
		if (template != null && StringUtils.isNotEmpty(template.material_package_url) && StringUtils.isNotEmpty(template.id)) {
			DownloadManager d = DownloadManager.getInstance();
			if (d.isReady() && packageDownloadTask != null) {
				//素材包是否在下载中
				if (template.id.equals(packageDownloadTask.getId())) {
					//正在下载同一素材包，取消下载
					cancelPackageDownload();
				} else {
					downloadMaterialPackage();
				}
			} else {
				//未进行过下载
				downloadMaterialPackage();
			}
		} else {
			requestTemplateDetail(true);
			notifyActivityMessage("正在请求视频，请稍后重试");
		}
	}

	//从服务器请求素材
	private void downloadMaterialPackage() {
		if (template != null && StringUtils.isNotEmpty(template.material_package_url)) {
			//构造出素材包的名字
			String remoteUrl=template.material_package_url;
			String materialName = buildZipName(template.name, remoteUrl);
			final String downloadSavePath=GlobalConfig.getInstance().getMaterialDir(context);
			template.mMaterialZipFilePath = downloadSavePath + materialName;
			template.mMaterialFilePath = downloadSavePath + FileNameUtils.getNameWithoutExtension(materialName) + File.separator;

			//素材包已经存在，不用再下载
			if (FileUtils.isDirExists(template.mMaterialFilePath) && FileUtils.isFileExists(template.mMaterialFilePath + "config.txt")) {
				loadLocalTemplateConfig();
				return;
			}

			//素材包文件存在，直接解压
			File zipFile = new File(downloadSavePath + materialName);
			if (zipFile.exists() && zipFile.length() > 0) {
				unzipMaterials(downloadSavePath + materialName);
				return;
			}

			//临时目录中已有素材包时，复制过来后解压
			final String tempDownloadSavePath=GlobalConfig.getInstance().getTempDir();
			if (FileUtils.isFileExists(tempDownloadSavePath + materialName)) {
				// Copies the temp zip into the material dir, unzips it there, then deletes the
				// temp zip and its unpacked temp dir; a copy failure falls through to the network
				// download.
				try {
					FileUtils.copyFile(tempDownloadSavePath + materialName,template.mMaterialZipFilePath );
					unzipMaterials(template.mMaterialZipFilePath);
					String tempUnzipPath = tempDownloadSavePath + FileNameUtils.getNameWithoutExtension(materialName) + File.separator;

					FileUtils.deleteFile(tempDownloadSavePath + materialName);
					FileUtils.deleteDir(tempUnzipPath);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!NetworkChecker.isNetworkAvailable(activity)) {
				// 网络不可用
				notifyActivity(R.string.network_exception_retry_later);
				return;
			}

			if (StringUtils.isNotEmpty(remoteUrl)) {
				// The task id is the template id, which prepareMaterials compares to detect a
				// repeat press.
				packageDownloadTask = new DownloadTask(template.id, remoteUrl, materialName, downloadSavePath);
				DownloadManager.getInstance().download(activity, packageDownloadTask, this, null);
			} else {
				//素材下载地址为空
				requestTemplateDetail(true);
				notifyActivityMessage("正在请求视频，请稍后重试");
			}
		}
	}

	private void cancelPackageDownload() {
		if (packageDownloadTask != null) {
			DownloadManager.getInstance().cancel(packageDownloadTask);
			packageDownloadTask = null;
			//更新UI
			updateDownloadUi(false);
		}
	}

	/**
	 * 获取素材压缩包的名字
	 * @param materialName 模板名
	 * @param remoteUrl 素材包下载地址
	 * @return 压缩包文件名
	 */
	public static String buildZipName(String materialName, String remoteUrl) {
		return materialName + HashUtil.md5(remoteUrl) + ".zip";
	}

	//解压素材包，完成后通知加载配置
	private void unzipMaterials(String zipPath) {
		try {
			if (StringUtils.isNotEmpty(template.mMaterialFilePath)) {
				ApkUnzipper.unzip(zipPath, template.mMaterialFilePath);
			} else {
				uiHandler.obtainMessage(1520).sendToTarget();
			}
		} catch (IOException e) {
			uiHandler.obtainMessage(1520).sendToTarget();
			return;
		}
		uiHandler.obtainMessage(1530).sendToTarget();
	}

	//加载本地素材配置
	private void loadLocalTemplateConfig() {
		String configText = TextFileUtils.readText(template.mMaterialFilePath + "/config.txt");
		if (StringUtils.isNotEmpty(configText)) {
			templateConfig = new VideotmpConfig(configText, template.mMaterialFilePath);
			//模板需要合法
			if (templateConfig.materialSize() > 0) {
				//设置ui
				descLayout2.setVisibility(View.GONE);
				hideDescLayout();
				editLayout.setVisibility(View.VISIBLE);
				//绑定各素材到界面
				bindMaterials();

				//创建合成器
				synthesizer = new VideoSynthesizer(context, template, this);
				synthesizer.setConfig(templateConfig);
				//当前正在预览时，将预览位置传递到合成器
				int state = getPlayerState();
				// While the player state is 3, 4, 5 or 7 the current video position is handed to
				// the synthesizer.
				if (state == 3
						|| state == 4
						|| state == 5
						|| state == 7
						) {
					synthesizer.setPosition(getCurrentPosition());
				}
			} else {
				//素材包里面没有对应的素材
				uiHandler.obtainMessage(1520).sendToTarget();
			}
		} else {
			//没有找到配置文件
			uiHandler.obtainMessage(1520).sendToTarget();
		}
	}

	/**
	 * Before binding, pairs of materials sharing a source are merged into template.mSameMaterials.
	 * A type 3 material keeps its place and drops the later duplicate; otherwise the earlier one
	 * is dropped and i steps back so the element that shifted into its slot is checked. Each
	 * material pairs only with its first later match.
	 */
	private void bindMaterials() {
		List<Material> materials = null;
		if (template != null && templateConfig != null) {
			materials = templateConfig.materials;
		}
		//设置绑定数据
		if (materials != null && !materials.isEmpty()) {
			if (template.mSameMaterials != null) {
				template.mSameMaterials.clear();
			}
			//从前往后遍历，合并source相同的素材
			for (int i = 0; i < materials.size(); ++i) {
				Material temp1 = materials.get(i);
				if (StringUtils.isNotEmpty(temp1.source)) {
					for (int j = i + 1; j < materials.size(); ++j) {
						Material temp2 = materials.get(j);
						if (temp1.source.equals(temp2.source)) {
							if (template.mSameMaterials == null) {
								template.mSameMaterials = new ArrayList<Material>();
							}
							if (temp1.type == 3) {
								template.mSameMaterials.add(temp2);
								materials.remove(temp2);
							} else {
								template.mSameMaterials.add(temp1);
								materials.remove(temp1);
								--i;
							}
							break;
						}
					}
				}
			}
		}

		//加入列表显示适配器
		if (materialAdapter == null) {
			materialAdapter = new VideoCreateAdapter(context, materials, this, true);
			recyclerView.setAdapter(materialAdapter);
		} else {
			materialAdapter.setMaterials(materials);
		}
	}

	private void cancelSynthConfigRequest() {
		if (synthConfigRequest != null) {
			synthConfigRequest.cancel();
			synthConfigRequest = null;
		}
	}

	/**
	 * watermark_type "3" always adds the mark, "1" only for free pricing, "2" only for paid
	 * pricing; "0", any other value, or a missing price list or template gives no mark.
	 */
	private boolean needsWatermark() {
		if (priceList != null && template != null && !"0".equals(template.watermark_type)) {
			if ("3".equals(template.watermark_type)) {
				return true;
			} else if (priceList.isFree() && "1".equals(template.watermark_type)) {
				return true;
			} else if (!priceList.isFree() && "2".equals(template.watermark_type)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/**
	 *注册音乐服务广播接收器
	 */
	private void registerMusicReceiver() {
		playerReceiver = new MusicStateReceiver();
		IntentFilter filter = new IntentFilter();
		/** 播放器状态改变广播 */
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		/** 播放器播放完毕广播 */
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		/** 播放器播放出错广播 */
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		/** 播放器音量改变广播 */
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		/** 流式TTS合成状态 */
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		//注册封装过的广播
		LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver, filter);
	}

	/**
	 * 注销音乐广播接收器
	 */
	private void unregisterMusicReceiver() {
		if (playerReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
		}
	}


	/**
	 * Plays a cached audio file when a non-empty one exists at the path from text, speaker and
	 * rate; otherwise streams from the TTS server into path + ".tmp". Returns true only when a new
	 * item was set on the service; when the same item is already ours and opening, preparing or
	 * playing, it only calls play and returns false.
	 */
	private boolean startSpeechSynth(SynthInfo synthInfo) {
		boolean result = false;
		String serverUrl = getSynthServerUrl(synthInfo.speaker_no);
		// 试听
		PlayerService service = PlayerHelper.getPlayerService();
		if (service != null) {
			String path = CreateWorkActivity.buildCachePath(
					synthInfo.speaking_text, synthInfo.speaker_no,
					synthInfo.speaking_rate);
			File f = new File(path);
			ArrayList<LyricLine> items = new ArrayList<LyricLine>();
			LyricLine line = new LyricLine();
			line.text = synthInfo.speaking_text;
			items.add(line);
			TtsItem item = null;
			boolean isFileAudio = false;
			if (f.exists() && f.length() > 0) {
				isFileAudio = true;
				item = new FileAudioSource(path,
						synthInfo.mBgMusic_path);
			} else {
				isFileAudio = false;
				item = new NetTtsItem(serverUrl,
						synthInfo.mBgMusic_path);
				((NetTtsItem) item).setItems(items);
				StreamAudioPlayer listener = new StreamAudioPlayer(activity);
				listener.setSynthInfo(synthInfo);
				((NetTtsItem) item).setListener(listener);
			}

			PlayableItem oldItem = service.getCurrentItem();
			SimpleMediaPlayer.PlayState oldState = service.getState();
			PlayableItem newItem = item;
			if (!newItem.isSameAs(oldItem) || currentPlayerItem == null
					|| !currentPlayerItem.isSameAs(oldItem)
					|| (oldState != SimpleMediaPlayer.PlayState.OPENING
					&& oldState != SimpleMediaPlayer.PlayState.PREPARE && oldState != SimpleMediaPlayer.PlayState.PLAYING)) {
				//播放新的音频
				if (!isFileAudio) {
					tempAudioPath = path;
					tempAudioPathTmp = path + ".tmp";
					File tempPathFile = new File(tempAudioPathTmp);
					// A stale .tmp file is removed so the new stream starts from an empty file.
					if (tempPathFile.exists()) {
						tempPathFile.delete();
					}
					item.setDetail(tempAudioPathTmp);
				}
				currentPlayerItem = item;
				service.setCurrentItem(item);
				result = true;
			} else {
				//同一资源
				service.play();
			}
		}

		return result;
	}

	/**
	 * Looks up the server by anchor number, loading the config from AppCache if memory has none;
	 * an empty anchor or lookup result falls back to the default server URL resource.
	 */
	private String getSynthServerUrl(String anchorNo) {
		String result = null;
		if (StringUtils.isNotEmpty(anchorNo)) {
			if (synthServerConfig == null || synthServerConfig.size() <= 0) {
				synthServerConfig = AppCache.getSynthServer();
			}

			if (synthServerConfig != null && synthServerConfig.size() > 0) {
				result = synthServerConfig.getServer(anchorNo);
			}
		}
		if (StringUtils.isEmpty(result)) {
			result = context.getString(R.string.default_synth_serverurl);
		}
		return result;
	}

	//请求合成服务器配置
	private void requestSynthConfig(String param) {
		cancelSynthConfigRequest();
		synthConfigRequest = new SynthConfigRequest(this, param);
		synthConfigRequest.execute(context);
		showLoadingDialog(-1, true, 3);
	}

	/**
	 * A successful reply is cached and the pending audition is retried; its rows update the same
	 * way as in onTextClick.
	 */
	private void onSynthConfigResult(HttpResponse2 httpResult, int errCode) {
		dismissDialog();
		cancelSynthConfigRequest();
		if (errCode == 1) {
			// 网络异常
			notifyActivity(R.string.network_exception_retry_later);
		} else if (errCode == 2) {
			// 请求超时
			notifyActivity(R.string.network_timeout);
		} else {
			App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) httpResult;
			//请求返回成功
			if (result.requestSuccess()) {
				AppCache.saveSynthServer(result);
				synthServerConfig = result;
				if (startSpeechSynth(currentSynthInfo)) {
					materialAdapter.setPlayingPosition(currentIndex);
					materialAdapter.setPlayer(currentPlayerItem);
					notifyMaterialChanged(previousIndex);
					notifyMaterialChanged(currentIndex);
				}
			} else {
				//返回合成服务器信息失败
				notifyActivityMessage(result.getMessage());
			}
		}
	}

	//上传后的视频是否与当前合成结果不一致
	private boolean hasChanges() {
		return !StringUtils.isNotEmpty(uploadVideoPath) || !StringUtils.isNotEmpty(uploadVideoUrl)
				|| !uploadVideoPath.equals(synthesizedPath);
	}

	//合成完毕
	private void onSynthComplete(String tempVideoPath) {
		//删除模式对话框
		dismissSynthDialog();
		if (synthesizedPath == null || !synthesizedPath.equals(tempVideoPath)) {
			notifyActivityMessage("视频合成完毕");
		}
		synthesizedPath = tempVideoPath;
		Intent i = new Intent(context, VideoSynthCompleteActivity.class);
		if (templateConfig != null) {
			//将替换后的素材传递给后面的界面
			template.materials = templateConfig.materials;
		}
		i.putExtra("name_videoprog", prog);
		i.putExtra("name_videotemplate", template);
		i.putExtra("name_genvideo_path",
				synthesizedPath);
		i.putExtra("name_video_price_result", priceList);
		// 合成结果未变时，沿用已上传的视频
		if (!hasChanges()) {
			i.putExtra("name_upload_video_path",
					uploadVideoPath);
			i.putExtra("name_upload_video_url", uploadVideoUrl);
		}
		activity.startWithAnim(i, 6, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	// 合成进度对话框取消
	private void dismissSynthDialog() {
		// 标记不需要显示取消提示框
		showCancelOnDismiss = false;
		if (loadingDialog2 != null) {
			loadingDialog2.dismiss();
			loadingDialog2 = null;
		}
	}

	/**
	 * An open zoom view closes first and consumes back. With edited materials a confirm dialog
	 * consumes back, and confirming finishes the activity and pauses the player; with no edits the
	 * base class decides.
	 */
	@Override
	protected boolean onBackPressed() {
		boolean result = false;
		if (closeZoomIfShown()) {
			result = true;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			EventTracker.reportEventWithParams(context, "0602007_01", map);
			if (templateConfig != null && countModifiedMaterials(templateConfig.materials) > 0) {
				ConfirmDialog dialog = new ConfirmDialog(context,
						"确认退出编辑？", "", "确认", "暂不退出", false);
				dialog.setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						HashMap<String, String> map = new HashMap<String, String>();
						addCommonParams(map);
						EventTracker.reportEventWithParams(
								context, "0602008_01", map);
						activity.finish();
						pausePlayerService();
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show();
				result = true;
			} else {
				result = super.onBackPressed();
			}
		}
		return result;
	}

	@Override
	public void onShareClicked() {
		if (template != null) {
			// 点击后弹出分享对话框
			ShareDialog dialog = new ShareDialog(context,template.thumb_url,
					template.name, template.description, template.id, template.video_url, 6, 6);
			dialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			EventTracker.reportEventWithParams(context, "0602006_01", map);
		}
	}

	//取消请求
	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog d = (LoadingDialog) dialog;
		int requestCode = d.getRequestCode();
		switch (requestCode) {
			case 1:
				cancelTemplateRequest();
				break;
			case 4:
				cancelPriceRequest();
				break;
			default:
				break;
		}
	}

	private void cancelPriceRequest() {
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}


	/**
	 * Each time the video is prepared, its current position is passed to the synthesizer.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		super.onPrepared(mp);
		if (synthesizer != null) {
			synthesizer.setPosition(getCurrentPosition());
		}
	}


	/**
	 * Registers the player receiver each time the page becomes active; onDestroy2 unregisters it.
	 */
	@Override
	protected void markActive() {
		super.markActive();
		registerMusicReceiver();
	}

	@Override
	public void onPlayRequested() {
		requestTemplateDetail(true);
	}

	@Override
	public void onFailed() {
		dismissDialog();
	}

	@Override
	public void onCancelled() {
		notifyActivityMessage(context.getResources().getString(R.string.video_upload_failed));
	}

	/**
	 * 如果原图打开了，关闭原图
	 */
	public boolean closeZoomIfShown() {
		if (imageZoomHelper != null
				&& imageZoomHelper.getState() == 0) {
			imageZoomHelper.hide();
			return true;
		}
		return false;
	}

}
