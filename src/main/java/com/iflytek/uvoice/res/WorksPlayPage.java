/*
 * Plays one work's audio and shows its name, background music and speaker text on a page built in
 * createView. onDelayedInit swaps in a cached copy of the work through AppCache and then posts
 * message 1504. onTimerMessage then binds the UI, plays if text is already present, and asks the
 * server for fresh data. onHttpResult fills in the work if it still has no text and posts 1505 to
 * start playback. The base-class player callbacks drive the play button, the seek bar and a
 * ProgressTimer that polls the player every 500 ms. Sharing a user-made work first passes a
 * sensitive-word check, and the answer arrives in onResponse.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.BrowserUtils;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadItem;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.create.BgMusicFragment;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.RequestHandler;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.request.user.UserWorksSingleRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.share.ShareDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on BasePlayerController, using its inherited uiHandler, currentSource, sourceId and
 * sourceSubId, and overriding its player-state callbacks to keep this page's controls in step with
 * the shared PlayerService.
 */
public class WorksPlayPage extends BasePlayerController implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, HttpResponseListener, RequestHandler.ResponseListener {
	protected RelativeLayout rootView;
	/**
	 * 显示名称
	 */
	protected TextView worksNameView;
	/**
	 * 背景音乐
	 */
	protected TextView bgBgMusicView;
	/**
	 * 制作
	 */
	protected TextView createButton;
	/**
	 * 播放
	 */
	protected ImageView playButton;
	/**
	 * 加载
	 */
	protected ProgressBar loadingBar;
	/**
	 * 进度
	 */
	protected SeekBar seekBar;
	/**
	 * 播放时间
	 */
	protected TextView startTimeView;
	/**
	 * 结束时间
	 */
	protected TextView endTimeView;
	/**
	 * Passed in at construction; used only as event parameters and as an argument to
	 * CreateWorkActivity.createIntent.
	 */
	protected Prog prog;
	/**
	 * 作品对象（传入）
	 **/
	protected BaseWorks works;
	/**
	 * 显示主播和文本的部分
	 */
	private WorksPlayerView worksPanel;

	/**
	 * 拉动进度条的位置
	 */
	private int position;
	/**
	 * 音频长度
	 */
	private int duration;
	/**
	 * 进度条倒计时器
	 */
	private ProgressTimer progressTimer;

	/**
	 * The works query in flight; onHttpResult compares by identity and ignores responses from any
	 * other request.
	 */
	private HttpRequest request;
	/**
	 * Formatted on the first start and reused afterwards, unless it is still empty or "00:00".
	 */
	private String durationText;
	/**
	 * Non-null only while a download is running, which stops a second download of the same file;
	 * the download callbacks reset it.
	 */
	private DownloadRequest bgBgMusicDownload;
	/**
	 * Set only in shareWorks, just before checkSensitiveAndShare reads it.
	 */
	private UserWorks userWorks;
	/**
	 * Sends the text audit; its results come back through onResponse, and a loading dialog with
	 * request code 10 cancels it.
	 */
	private RequestHandler tipDialog;

	public WorksPlayPage(Context context, Application application, AnimationActivity activity, BaseWorks work,
			Prog prog) {
		super(context, application, activity);
		works = work;
		this.prog = prog;
	}

	private void updateProgressUi() {
		// Called from the Timer thread, so the view updates are moved to the UI thread. Example:
		// position 75300 ms gives 75 s, which is "01:15"; with duration 150000 the bar is set to
		// 75300*100/150000 = 50.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int length = getPlayerService().getCurrentPosition();

				duration = getPlayerService().getDuration();
				// A zero or negative position only resets the time label; the bar and the text
				// panel are left as they were.
				if (length <= 0) {
					startTimeView.setText("00:00");
				} else {
					int second = length / 1000;
					int m = second / 60;
					int s = second % 60;
					String formatTime = (m > 9 ? String.valueOf(m) : "0" + m) + ":"
							+ ((s > 9) ? String.valueOf(s) : "0" + s);
					startTimeView.setText(formatTime);
					if (duration != 0) {
						final int progress = length * 100 / duration;
						seekBar.setProgress(progress);
					}
					updateProgress(length, duration);
				}
			}
		});
	}

	private PlayerService getPlayerService() {
		return PlayerHelper.getPlayerService();
	}

	private void requestWorksInfo() {
		// Replaces any earlier request, so only one works query is in flight. A type other than 1
		// or 2 creates no request. The loading dialog appears only when nothing can play yet, and
		// its last argument 0 matches case 0 in onCancel, which cancels this request.
		if (works != null) {
			cancelWorksRequest();
			if (works.getType() == 1) {// 精品案例
				request = new WorksQryRequest(this, works.getWorksId());
			} else if (works.getType() == 2) {// 我制作的
				request = new UserWorksSingleRequest(this, works.getWorksId());
			}
			if (request != null) {
				request.start(context);
			}
			if (!hasSynthContent()) {
				showLoadingDialog(-1, true, 0);
			}
		}
	}

	private void cancelWorksRequest() {
		// Clearing the field makes the identity check in onHttpResult reject a late response from
		// the cancelled request.
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	private void share() {

		new ShareDialog(context, works).show();
	}

	private void checkSensitiveAndShare() {
		// A sensitive_exist of 0 shares at once. A value of 1 shows an alert naming the first
		// detected word when one is listed. A value of -1 sends the text to the server for an
		// audit and shows a loading dialog with code 10, and the audit result arrives in
		// onResponse. An empty text skips the audit and shares. Any other value does nothing more.
		if (userWorks.sensitive_exist == 0) {
			share();
		} else {
			tipDialog = new RequestHandler(context, this);
			if (1 == userWorks.sensitive_exist) {// 检测到敏感词
				if (userWorks.sensitive_words_detail != null && userWorks.sensitive_words_detail.size() > 0) {
					tipDialog.showAlert("分享失败", String.format(
							activity.getResources().getString(R.string.dlg_audioshare_sensitive_content),
							userWorks.sensitive_words_detail.get(0).text));
				} else {
					tipDialog.showAlert("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
				}
			} else if (-1 == userWorks.sensitive_exist) {// 未进行检测，需要上传文本去服务器检测
				if (StringUtils.isNotEmpty(userWorks.getWorksText())) {
					tipDialog.startRequest(userWorks.getWorksText());
					showLoadingDialog(-1, true, 10);
				} else {
					share();
				}
			}
		}
	}

	private void downloadBgMusic() {
		// Skipped while a download is running, when there is no work or when the music URL is
		// empty. The target is the background-music directory plus a name built from the music
		// name and URL, and an existing non-empty file counts as already downloaded.
		if (bgBgMusicDownload == null && works != null && StringUtils.isNotEmpty(works.getBgMusicAudioUrl())) {
			String fileName = BgMusicFragment.buildFileName(works.getBgMusicName(), works.getBgMusicAudioUrl());
			String filePath = GlobalConfig.getInstance().getBgMusicDir();
			File file = new File(filePath + fileName);
			if (!file.exists() || file.length() <= 0) {// 不存在要下载
				bgBgMusicDownload = new DownloadRequest(works.getBgMusicNo(),// 背景音乐ID
						works.getBgMusicAudioUrl(), fileName, filePath);
				DownloadManager.getInstance().startDownload(context, bgBgMusicDownload, new DownloadCallback() {
					@Override
					public void onProgress(DownloadItem item, long current, long total, DownloadProgressInfo info) {
					}

					@Override
					public void onStart(DownloadItem item, DownloadProgressInfo info) {
					}

					@Override
					public void onSuccess(DownloadItem item, DownloadProgressInfo info) {
						// Clearing the field on success or failure lets a later call start a new
						// download if the file is still missing.
						bgBgMusicDownload = null;
					}

					@Override
					public void onFailure(DownloadItem item, int errorCode, DownloadProgressInfo info) {
						bgBgMusicDownload = null;
					}
				}, null);
			}
		}
	}

	private void cancelBgMusicDownload() {
		if (bgBgMusicDownload != null) {
			DownloadManager.getInstance().cancelDownload(bgBgMusicDownload);
			bgBgMusicDownload = null;
		}
	}

	/**
	 * 播放作品
	 */
	private int playWorks(BaseWorks w, int type, int sourceSubIdParm) {

		int playerState = -1;
		if (w == null) {
			return playerState;
		}
		PlayerService ps = PlayerHelper.getPlayerService();
		if (ps != null) {
			PlayState playState = ps.getPlayState();
			// The same item means the service's current item is the very currentSource object and
			// both ids match; every caller here passes 0 and 0.
			if (ps.getCurrentItem() == currentSource && sourceSubIdParm == sourceSubId && type == sourceId) {
				// 判断是否与当前播放的是同一示例;一样则判断状态
				if (playState == PlayState.OPENING || playState == PlayState.PREPARE) {
					ps.stop();
					playerState = 0;
				} else if (playState == PlayState.PLAYING) {
					ps.pause();
					if (w.getType() == 1) {// 精品案例
						onEvent("0502003_04");
					}
					playerState = 2;
				} else if (playState == PlayState.PAUSED) {
					ps.resume();
					if (w.getType() == 1) {// 精品案例
						onEvent("0502003_03");
					}
				} else {
					String f = buildAudioPath(works.getWorksName(), works.getAudioUrl());
					File test = new File(f);
					if (test.exists() && test.length() > 0) {
						currentSource = new NormalMusicItem(f);// 从本地播放
					} else {
						currentSource = new NormalMusicItem(works.getAudioUrl());// 从网络播放
					}
					ps.play(currentSource);
					if (w.getType() == 1) {// 精品案例
						onEvent("0502003_03");
					}
					playerState = 1;
				}
			} else {
				// A complete local copy under the works audio directory is preferred; otherwise
				// the remote URL is streamed.
				String f = buildAudioPath(works.getWorksName(), works.getAudioUrl());
				File test = new File(f);
				if (test.exists() && test.length() > 0) {
					currentSource = new NormalMusicItem(f);// 从本地播放
				} else {
					currentSource = new NormalMusicItem(works.getAudioUrl());// 从网络播放
				}
				ps.play(currentSource);
				sourceId = type;
				sourceSubId = sourceSubIdParm;
				if (w.getType() == 1) {// 精品案例
					onEvent("0502003_03");
				}
				playerState = 1;
			}
		}
		return playerState;
	}

	private String buildAudioPath(String name, String audioUrl) {
		// Joins the works audio directory, the work name and the suffix taken from the audio URL.
		String f = GlobalConfig.getInstance().getWorksAudioDir() + name + FileNameUtils.getFileSuffix(audioUrl);
		return f;
	}

	private void addPlayerView(View view) {
		// Fits the speaker and text panel between the title bar and the play-button row of the
		// inflated layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.play_btn_layout);
		params.addRule(RelativeLayout.BELOW, R.id.title_layout);
		rootView.addView(view, params);
	}

	private void onEvent(String eventId) {
		// Adds the program and work ids and names when they are present, so an event can be sent
		// with no parameters.
		HashMap<String, String> param = new HashMap<String, String>();
		if (prog != null) {
			param.put("c_id", prog.prog_id);
			param.put("c_n", prog.getProg_name());
		}
		if (works != null) {
			param.put("au_tp_n", works.getWorksName());
			param.put("au_tp_id", works.getWorksId());
		}
		EventTracker.reportEventWithParams(context, eventId, param);
	}

	private void unregisterReceivers() {
		// Shows the work name and shows or hides the background-music label, then starts the music
		// download. Called from createView, after the cache load (1504) and after a server
		// response.
		if (works != null) {
			worksNameView.setText(works.getWorksName());
			if (StringUtils.isNotEmpty(works.getBgMusicName())) {
				bgBgMusicView.setVisibility(View.VISIBLE);
				bgBgMusicView.setText(works.getBgMusicName());
			} else {
				bgBgMusicView.setVisibility(View.GONE);
			}
			downloadBgMusic();// 下载背景音乐
		}
	}

	private void showSpeakerInfo() {
		// 显示说话人的信息
		if (works != null && works.mHasInfo) {
			if (worksPanel == null) {
				if (works.hasMultiSpeaker()) {
					worksPanel = new MultiAnchorTextView(context);
				} else {
					worksPanel = new OneAnchorTextView(context);
				}
				addPlayerView(worksPanel.createView());
			}

			worksPanel.bindWorks(works);
		}

	}

	private void playOrLoad() {
		// The play button either toggles playback of the present text or, with none, fetches the
		// work first.
		if (hasSynthContent()) {
			playWorks(works, 0, 0);
		} else {
			// 获取数据
			requestWorksInfo();
		}
	}

	private boolean hasSynthContent() {
		// A single-speaker work needs non-empty text; a multi-speaker work needs at least one text
		// portion.
		return works != null && ((!works.hasMultiSpeaker() && StringUtils.isNotEmpty(works.getWorksText()))
				|| (works.hasMultiSpeaker() && works.textPortionSize() > 0));
	}

	private void createWork() {
		if (works != null) {
			// Multi-speaker works cannot be edited here, so a one-button dialog offers the website
			// instead: the configured website when it is set, otherwise the string resource.
			// Playback is toggled before the browser opens.
			if (works.hasMultiSpeaker()) {
				ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.unsupport_multianchor_tips),
						null, context.getString(R.string.enter_web_tips), null, false);
				dialog.setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						String websiteUrl = null;
						AppBaseConfigResult config = AppCache.getAppBaseConfig();
						if (config != null) {
							if (StringUtils.isNotEmpty(config.website)) {
								websiteUrl = config.website;
							}
						}
						if (StringUtils.isEmpty(websiteUrl)) {
							websiteUrl = context.getString(R.string.website);
						}
						togglePlayback();
						BrowserUtils.open(context, websiteUrl);
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.showSingleButton();
				dialog.show();
			} else if (works != null && StringUtils.isNotEmpty(works.getWorksText())) {
				SynthInfo info = new SynthInfo();
				info.speaker_no = works.getSpeakerNo();
				info.bgmusic_no = works.getBgMusicNo();
				info.speaking_rate = String.valueOf(works.getSpeakerRate());
				// Strips [sd<digits>] tags with this pattern, then the two replace helpers convert
				// further markers in the text.
				info.speaking_text = WorksTextPortion.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]");

				info.speaking_text = WorksTextPortion.replaceDDToSec(info.speaking_text);
				info.speaking_text = WorksTextPortion.replacePToSec(info.speaking_text);
				Speaker speaker = new Speaker();
				speaker.speaker_no = works.getSpeakerNo();
				speaker.speaker_name = works.getSpeakerName();
				speaker.img_url = works.getSpeakerImgUrl();
				BgMusic music = null;
				if (StringUtils.isNotEmpty(works.getBgMusicNo())) {
					music = new BgMusic();
					music.music_id = works.getBgMusicNo();
					music.music_name = works.getBgMusicName();
					music.audio_url = works.getBgMusicAudioUrl();
				}
				Intent intent = CreateWorkActivity.createIntent(context, info, speaker, music, works.getSpeakerRate(),
						works.getWorksId(), works.getWorksName(), prog, null);
				// fromtype is 1 for type 1 and 3 for type 2; no extra is added for other types.
				if (works.getType() == 1) {
					intent.putExtra("fromtype", 1);
				} else if (works.getType() == 2) {
					intent.putExtra("fromtype", 3);
				}
				// Request code 10 here is the one onActivityResult2 checks.
				activity.startWithAnim(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
				togglePlayback();
				cancelBgMusicDownload();// 取消当前正在下载的背景音乐
			}
		}
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// When the create screen returns OK with gohomepage set, the same result is passed up and
		// this activity closes.
		if (requestCode == 10) {
			if (resultCode == AnimationActivity.RESULT_OK) {
				if (data != null && data.getBooleanExtra("gohomepage", false)) {
					activity.setResult(AnimationActivity.RESULT_OK, data);
					activity.finish();
				}
			}
		}
	}

	@Override
	protected void onTimerMessage(Message msg) {
		if (msg != null) {
			// 1504 follows the cache load: bind the UI, play if there is text, and always refresh
			// from the server. 1505 is posted 100 ms after a server response fills in the work.
			switch (msg.what) {
			case 1504:
				unregisterReceivers();
				showSpeakerInfo();
				if (hasSynthContent()) {
					playWorks(works, 0, 0);
				}
				requestWorksInfo();
				break;
			case 1505:
				if (works != null) {
					playWorks(works, 0, 0);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int rspType) {
		// Errors and timeouts are shown only when nothing can play, because cached text already
		// lets the work play. A successful work is adopted only in that same case, and the result
		// is cached either way.
		if (response.getHttpRequest() == request) {
			dismissDialog();
			if (rspType == 1) {// 出错了
				if (!hasSynthContent()) {
					notifyActivity(R.string.network_exception_retry_later);
				}
			} else if (rspType == 2) {// 超时了
				if (!hasSynthContent()) {
					notifyActivity(R.string.network_timeout);
				}
			} else {
				if (works.getType() == 1) {// 精品案例
					// The cast relies on requestWorksInfo having sent the request that matches the
					// work's type.
					WorksQryResult worksResult = (WorksQryResult) response;
					if (worksResult.requestSuccess() && worksResult.works != null) {
						if (!hasSynthContent()) {
							works = worksResult.works;
							unregisterReceivers();
							showSpeakerInfo();
							uiHandler.sendEmptyMessageDelayed(1505, 100);
						}
						// Stored under the work id so that onDelayedInit can reuse it on the next
						// visit.
						AppCache.savePlatformWorks(worksResult, works.getWorksId());
					} else {
						if (!hasSynthContent()) {
							notifyActivityMessage(worksResult.getMessage());
						}
					}
				} else if (works.getType() == 2) {// 我制作的作品
					User_works_qry_singleResult worksResult = (User_works_qry_singleResult) response;
					if (worksResult.requestSuccess() && worksResult.user_works != null) {
						if (!hasSynthContent()) {
							works = worksResult.user_works;
							unregisterReceivers();
							showSpeakerInfo();
							uiHandler.sendEmptyMessageDelayed(1505, 100);
						}
						// 未合成完成
						if (StringUtils.isEmpty(worksResult.user_works.getAudioUrl())) {
							if (worksResult.user_works.synth_stauts == 2
									|| worksResult.user_works.synth_stauts == -1) {
								notifyActivityMessage("作品正在合成中，请稍等...");
							} else if (worksResult.user_works.synth_stauts == 0) {
								notifyActivityMessage("很抱歉，作品合成失败");
							}
						}
						AppCache.saveUserWorks(worksResult, works.getWorksId());
					} else {
						if (!hasSynthContent()) {
							notifyActivityMessage(worksResult.getMessage());
						}
					}
				}
			}
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {

	}

	/**
	 * 刷新主播和文本部分的播放进度
	 * */
	public void updateProgress(final int exact, final int duration) {
		// Called from updateProgressUi on the UI thread with the position and duration in
		// milliseconds.
		if (worksPanel != null) {
			worksPanel.updateProgress(exact, duration);// 显示当前示例内容
		}
	}

	@Override
	protected void onDelayedInit() {
		// The cache lookup runs through AppCache.post, and sending 1504 afterwards moves the UI
		// work to uiHandler.
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				// 从缓存中读取作品信息
				if (works != null) {
					if (works.getType() == 1) {// 精品案例
						WorksQryResult worksResult = AppCache.getWorks(works.getWorksId());
						if (worksResult != null && worksResult.works != null) {
							works = worksResult.works;
						}
					} else if (works.getType() == 2) {// 我制作的作品
						User_works_qry_singleResult worksResult = AppCache.getUserWorks(works.getWorksId());
						if (worksResult != null && worksResult.user_works != null) {
							works = worksResult.user_works;
						}
					}
				}
				uiHandler.sendEmptyMessage(1504);
			}
		});
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		cancelBgMusicDownload();// 取消当前正在下载的背景音乐
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.works_play_layout, null);
		rootView = (RelativeLayout) v.findViewById(R.id.rootview);
		worksNameView = (TextView) v.findViewById(R.id.name);
		bgBgMusicView = (TextView) v.findViewById(R.id.bgmusic);
		createButton = (TextView) v.findViewById(R.id.create_btn);
		playButton = (ImageView) v.findViewById(R.id.play);
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingbar);
		seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		startTimeView = (TextView) v.findViewById(R.id.starttime);
		endTimeView = (TextView) v.findViewById(R.id.endtime);
		playButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		// Max 100 makes progress a percentage, which is the scale updateProgressUi and
		// onProgressChanged assume.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);
		// init works info and speaker info
		unregisterReceivers();
		showSpeakerInfo();
		if (works != null && works.getType() == 1) {
			onEvent("0502000_06");
		}
		return v;
	}

	@Override
	public CharSequence getLoadingText() {
		return works != null && works.getType() == 1 ? "案例试听" : "作品详情";
	}

	@Override
	protected boolean onBackPressed() {
		// Returns false once the base handling and the download cancel are done.
		super.onBackPressed();
		cancelBgMusicDownload();// 取消当前正在下载的背景音乐
		return false;
	}

	@Override
	protected void onPlayerPause() {
		// Stops polling while paused; the bar and the time label keep their last values.
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.list_play_start_sel);
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPlayerStop() {
		// Unlike pause, this also rewinds the bar, the time label and the text panel.
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.list_play_start_sel);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeView.setText("00:00");
		if (worksPanel != null) {
			worksPanel.reset();
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Codes 0 and 10 are the request codes passed to showLoadingDialog for the works query and
		// the text audit.
		switch (((LoadingDialog) dialogInterface).getRequestCode()) {
		case 0:
			cancelWorksRequest();
			break;
		case 10:
			if (tipDialog != null) {
				tipDialog.cancelRequest();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			playOrLoad();
		} else if (v == createButton) {
			createWork();
			if (works != null && works.getType() == 1) {
				onEvent("0502002_01");
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also runs when updateProgressUi sets the bar, so it follows playback. Example: duration
		// 200000 and progress 30 give 60000 ms.
		this.position = duration * progress / 100;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// do nothing
	}

	/**
	 * 手动拉动放开时就定位到当前位置
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only while playing or paused; in other states the release is ignored.
		PlayerService ps = getPlayerService();
		if (ps != null) {
			final PlayState state = ps.getPlayState();
			if (state == PlayState.PLAYING || state == PlayState.PAUSED) {
				seekPlayer(position);
			}
		}

	}

	@Override
	protected void onPlayerStart() {
		// A new timer counts down from the duration. Example: with 3000 ms and a 500 ms period the
		// task runs at 2500, 2000, 1500, 1000 and 500, then stops when the count reaches 0.
		super.onPlayerStart();
		playButton.setImageResource(R.drawable.list_play_pause);
		loadingBar.setVisibility(View.GONE);
		progressTimer = new ProgressTimer();
		duration = getPlayerService().getDuration();
		if (StringUtils.isEmpty(durationText) || "00:00".equals(durationText)) {
			int second = duration / 1000;
			int m = second / 60;
			int s = second % 60;
			durationText = (m > 9 ? String.valueOf(m) : "0" + m) + ":" + ((s > 9) ? String.valueOf(s) : "0" + s);
			endTimeView.setText(durationText);
		}
		progressTimer.start(500, duration, 0);
		if (worksPanel != null) {
			worksPanel.start();
		}

	}

	@Override
	protected void onPlayerError() {
		// Resets the controls like a stop, but stops the text panel instead of resetting it.
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.list_play_start_sel);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeView.setText("00:00");
		if (worksPanel != null) {
			worksPanel.stop();
		}

	}

	@Override
	protected void onPlayerBuffering() {
		// While buffering, the spinner shows next to the pause icon.
		playButton.setImageResource(R.drawable.list_play_pause);
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void shareWorks() {
		// Type 2 works are cast to UserWorks so the sensitive-word fields can be checked; other
		// types share at once and send an event.
		if (works != null) {
			if (works.getType() == 2) {// 我制作的作品
				userWorks = (UserWorks) works;
				checkSensitiveAndShare();
			} else {
				share();
				onEvent("0502001_01");
			}
		}
	}

	/**
	 * Counts down remaining by period on each tick and calls updateProgressUi until remaining
	 * reaches floor. start does nothing when floor is above zero or when it is already running.
	 * running stays true after the task cancels itself, so a new instance is needed for each
	 * start, as onPlayerStart does.
	 */
	private class ProgressTimer {
		protected Timer timer;
		protected int remaining = 0;// 剩余时间
		protected int period = 1000;// 每次的时间间隔
		protected TimerTask timerTask;
		private int floor;
		private boolean running = false;

		public void stop() {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			running = false;
		}

		public void start(int period, int length, int floor) {
			if (floor <= 0 && !running) {
				running = true;
				this.floor = floor;
				this.period = period;
				remaining = length;
				timer = new Timer();
				timerTask = new TimerTask() {

					@Override
					public void run() {
						// The countdown is cut before the check, so the first run at delay 0
						// already counts as one period.
						remaining -= ProgressTimer.this.period;
						if (remaining <= ProgressTimer.this.floor) {
							// Cancels only the task; the Timer object is cancelled in stop.
							cancel();
						} else {
							updateProgressUi();
						}
					}
				};
				timer.schedule(timerTask, 0, period);
			}
		}
	}

	@Override
	public void onResponse(HttpResponse2 response, int rspType) {
		// Audit errors, timeouts and unsuccessful responses all fall back to sharing. Only
		// audit_ret 0 blocks sharing, and the alert names the first reported word when one is
		// listed.
		dismissDialog();
		if (rspType == 1) {// 审核失败，走正常流程
			share();
		} else if (rspType == 2) {// 超时，走正常流程
			share();
		} else {// 成功
			CommAduitTextResult result = (CommAduitTextResult) response;
			if (result.requestSuccess()) {
				if (result.audit_ret == 0) {
					List<SensitiveWord> list = result.mSenstiveWordList;
					if (list != null && list.size() > 0) {
						tipDialog.showAlert("分享失败",
								String.format(activity.getResources().getString(R.string.dlg_audioshare_sensitive_content),
										list.get(0).text));
					} else {
						tipDialog.showAlert("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
					}
				} else { // 走正常流程
					share();
				}
			} else {// 失败了，走正常流程
				share();
			}
		}
	}
}
