/*
 * Runs the text-to-speech creation screen: the user types text with pause tags, picks a speaker,
 * background music and speed, previews the result and exports it as a paid work. A preview goes
 * from onPlayClick through checkInput and playText, then through any needed step (server config, a
 * speaker lookup, a background-music download) to synthesizeSegments, which parses the text on a
 * worker thread and posts MSG_PLAY_SYNTH so that playSynth hands a TtsItem to the shared
 * PlayerService. PlayStateReceiver turns the player's local broadcasts into UI changes, but only
 * while the service's current item is currentPlayer. An export goes from onExportClick through
 * login, a text audit, the name dialog and WorksSynthAddRequest to a pay order and
 * PayOrderActivity. synthInfo, worksAddResult and payOrderResult are kept so that an unchanged
 * export skips the finished steps, and every HTTP reply is routed by comparing request identity in
 * onHttpResult.
 */
package com.iflytek.uvoice.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.KeyboardUtils;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextLengthFilter;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.BizCacheHelper;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.download.request.FileDownloadRequest;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ResizeLayout;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.LocalTtsItem;
import com.iflytek.musicplayer.LyricLine;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.CreateDraft;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.LyricParser;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.RequestHandler;
import com.iflytek.uvoice.helper.StreamAudioPlayer;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.config.SynthConfigRequest;
import com.iflytek.uvoice.http.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.Works_synth_qryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.LoginPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for text edits, clicks, seek-bar drags, HTTP replies,
 * downloads, layout resizes and the dialogs it opens, so every callback below reads and writes the
 * same instance fields.
 */
public class CreateWorkActivity extends AnimationActivity implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextLengthFilter.LengthCounter, HttpResponseListener, DownloadCallback,
		ResizeLayout.OnSizeChangedListener, InputSelectDialog.InputSelectListener, EditNameDialog.NameListener, RequestHandler.ResponseListener
{
	/**
	 * Static, so it is shared by every instance of the activity and outlives each one;
	 * clearTextCache empties it.
	 */
	private static HashMap<String, String> cache = new HashMap<String, String>();
	private ResizeLayout rootLayout;
	private View titleLayout;
	private ImageView goBackButton;
	private TextView titleText;
	private TextView rightActionText;
	private ImageView rightNavIcon;
	private View editLayout;
	private EditText contentEdit;
	private TextView textCounter;
	private View operateLayout;
	private View ttsMenu;
	private View editMenu;
	private View editTips;
	private SeekBar progressBar;
	private TextView timeStart;
	private TextView timeEnd;
	private TextView speedName;
	private View speedLayout;
	private ImageView playButton;
	private View anchorLayout;
	private SimpleDraweeView anchorHeader;
	private TextView anchorName;
	private View bgMusicLayout;
	private ImageView bgMusicImage;
	private TextView bgMusicName;
	private TextView labelText;
	private TextView halfSecondButton;
	private TextView oneSecondButton;
	private TextView twoSecondButton;
	private View countLayout;
	private View outputButton;
	private View playView;
	private TextView playStateText;
	private View loadingView;
	private View seekBarLayout;
	private View cutButton;
	private View sampleButton;
	private View sampleTextView;
	private View createTipView;
	private TextView cutTextView;
	private View cutMenuLayout;
	private View cutLayout;
	/**
	 * Counts slow-network notices per activity: the first two show a toast, the third opens a
	 * one-button dialog, and later ones show nothing.
	 */
	private int retryCount = 0;
	/**
	 * Cleared while the user drags the seek bar and set again 2 seconds after release through
	 * MSG_SHOW_SLOW_NET_TIPS, so buffering caused by seeking does not count toward retryCount.
	 */
	private boolean showSlowNetTip = true;
	/**
	 * Holds a Timer and its task so both can be cancelled together; cancelTimers can be called
	 * repeatedly, because each reference is cleared after it is cancelled.
	 */
	private class TimerHolder
	{
		protected Timer timer;
		protected TimerTask timerTask;
		private boolean running;

		public void cancelTimers()
		{
			if (timerTask != null)
			{
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			running = false;
		}
	}
	/**
	 * Set false by playSynth and back to true by onPlaybackReset or restartPlay; onPlaybackReset
	 * acts only on the false-to-true change, so repeated reset broadcasts reset the UI once.
	 */
	private boolean isIdle = true;
	/**
	 * The rate sent as speaking_rate. refreshSpeedConfig sets it to 50 when UVoice is unsupported
	 * or the speaker is offline and to 0 otherwise, and the speed dialog or a draft can overwrite
	 * it afterwards.
	 */
	private int speechRate = 0;
	/**
	 * Set by updateCounter: 2 when the tag-free text is longer than maxCharCount, otherwise 1. It
	 * is sent with both the synth request and the pay-order request.
	 */
	private int textType = 1;
	private int maxCharCount = 450;
	private PlayStateReceiver playStateReceiver;
	/**
	 * The item this activity last passed to PlayerService. Comparing it with the service's current
	 * item tells whether a broadcast or a control call concerns this screen's preview.
	 */
	private PlayableItem currentPlayer;

	/**
	 * Receives the player's local broadcasts and maps them to the onPlayback* UI methods; any
	 * matched action that arrives while another item (or none) is current just resets the UI.
	 */
	private class PlayStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			PlayerService playerService = PlayerHelper.getPlayerService();
			if (action != null && playerService != null)
			{
				PlayableItem currentPlay = playerService.getCurrentItem();
				// This branch also runs when both the service item and currentPlayer are null, so
				// a completion broadcast still resets the screen.
				if (currentPlay == currentPlayer && "com.iflytek.somusicbeta.playbackcomplete".equals(action))
				{
					onPlaybackReset();
					onPlaybackComplete();
				}
				else if (currentPlayer != null && currentPlay != null && currentPlay == currentPlayer)
				{
					if ("com.iflytek.somusicbeta.playstatechanged".equals(action))
					{
						String playstateStr = intent.getStringExtra("playstate");//状态
						// The "playstate" extra carries the enum constant name; PLAYING, PAUSED
						// and OPENING each map to one UI state, and the remaining states leave the
						// UI as it is.
						PlayState playstate = Enum.valueOf(PlayState.class, playstateStr);
						if (playstate == null)
						{
							onPlaybackReset();
							return;
						}
						switch (playstate)
						{
							case PLAYING:
								onPlaybackStarted();
								break;
							case PAUSED:
								onPlaybackStopped();
								break;
							case OPENING:
								onPlaybackBuffering();
								break;
							default:
								break;
						}
					}
					else if ("com.iflytek.somusicbeta.buffering".equals(action))
					{
						showSlowNetTips();
						showBuffering();
					}
					else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action))
					{
						onPlaybackReset();
						onPlaybackComplete();
					}
					else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action))
					{
						onForceComplete();
					}
					else if ("com.iflytek.somusicbeta.playbackerror".equals(action))
					{
						onPlaybackError();
					}
					else if ("com.iflytek.somusicbeta.volchenged".equals(action))
					{
						intent.getIntExtra("volumevalue", 0);
					}
					else if ("com.iflytek.somusicbeta.playbackprepare".equals(action) || "com.iflytek.woting.phone".equals(action))
					{
						// nothing to do for these actions
					}
					else if ("com.iflytek.somusicbeta.streamdata_end".equals(action))
					{
						// When streaming ends, the file at streamFinalPath replaces the file at
						// streamTempPath, and both paths are cleared so the swap runs at most once
						// per pair.
						if (streamTempPath != null && streamFinalPath != null)
						{
							File tempTtsFile = new File(streamTempPath);
							if (tempTtsFile.exists())
								tempTtsFile.delete();
							File pcmTtsFile = new File(streamFinalPath);
							if (pcmTtsFile.exists())
								pcmTtsFile.renameTo(tempTtsFile);
							streamTempPath = null;
							streamFinalPath = null;
						}
					}
					else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action))
					{
						// Highlighting is debounced: each index removes any pending highlight and
						// schedules its own 500 ms later, so if indices 3 and 4 arrive within 500
						// ms only segment 4 is highlighted.
						int playIndex = intent.getIntExtra("playing_index", 0);
						handler.removeMessages(MSG_HIGHLIGHT_SEGMENT);
						handler.sendMessageDelayed(Message.obtain(handler, MSG_HIGHLIGHT_SEGMENT, playIndex), 500);
					}
				}
				else
				{
					//currentPlayer已被释放，通知页面UI状态
					onPlaybackReset();
				}
			}
		}
	}
	/**
	 * Paused state: cancels timers and shows the play icon with the "continue" label, but unlike
	 * onPlaybackReset it keeps the progress bar and the text highlight, so the position stays
	 * visible.
	 */
	protected void onPlaybackStopped()
	{
		if (timerHolder != null)
		{
			timerHolder.cancelTimers();
			timerHolder = null;
		}
		playView.setBackgroundResource(R.drawable.highlight_bg);
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		playStateText.setText("继续播放");
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * Full return to the idle state: play icon, default label, highlight removed through
	 * resetEditText, progress at 0. The isIdle guard makes a second call do nothing.
	 */
	protected void onPlaybackReset()
	{
		if (!isIdle)
		{
			isIdle = true;
			if (timerHolder != null)
			{
				timerHolder.cancelTimers();
				timerHolder = null;
			}
			playView.setBackgroundResource(R.drawable.highlight_bg);
			playButton.setImageResource(R.drawable.createaudio_play);
			playButton.setVisibility(View.VISIBLE);
			playStateText.setText(getResources().getString(R.string.createaudio_play));
			loadingView.setVisibility(View.GONE);
			resetEditText();
			//该表progressbar当前的播放进度
			progressBar.setProgress(0);
		}
	}
	/**
	 * Removes the pending prepare timeout so the buffering indicator cannot appear after audio has
	 * started, then switches to the pause icon and shows the seek menu when there is text.
	 */
	protected void onPlaybackStarted()
	{
		handler.removeMessages(MSG_PREPAREING_TIMEOUT);
		playView.setBackgroundResource(R.drawable.pause_paly_bg);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.createaudio_pause);
		playStateText.setText("暂停播放");
		loadingView.setVisibility(View.GONE);
		showSeekMenuIfText();
	}
	/**
	 * Same UI reset as onPlaybackReset, except that it also drops the prepare timeout, leaves
	 * isIdle and the progress bar unchanged, and shows an error toast.
	 */
	protected void onPlaybackError()
	{
		ToastUtils.showToast(CreateWorkActivity.this, getString(R.string.playback_error));
		handler.removeMessages(MSG_PREPAREING_TIMEOUT);
		if (timerHolder != null)
		{
			timerHolder.cancelTimers();
			timerHolder = null;
		}
		playView.setBackgroundResource(R.drawable.highlight_bg);
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		playStateText.setText(getResources().getString(R.string.createaudio_play));
		loadingView.setVisibility(View.GONE);
		resetEditText();
	}
	/**
	 * Writing the content back as a plain String drops the ForegroundColorSpan added by
	 * highlightSegment; the cursor is restored afterwards because setText moves it.
	 */
	private void resetEditText()
	{
		int position = contentEdit.getSelectionStart();
		String contentStr = contentEdit.getText().toString();
		contentEdit.setText("");
		contentEdit.setText(contentStr);
		contentEdit.setSelection(position);
	}
	protected void onPlaybackBuffering()
	{
		playButton.setVisibility(View.GONE);
		playStateText.setText("正在缓冲");
		loadingView.setVisibility(View.VISIBLE);
	}
	private TimerHolder timerHolder;
	/**
	 * The seek menu appears only when the edit menu is not shown (see onSizeChanged) and the field
	 * holds text.
	 */
	private void showSeekMenuIfText()
	{
		if (!editMenuShown && StringUtils.isNotEmpty(contentEdit.getText().toString()))
		{
			toggleSeekMenu(true);
		}
	}

	/**
	 * Saving false under key_audiocreate_tip keeps initViews from showing the tip on later visits.
	 */
	private void hideCreateTip()
	{
		createTipView.setVisibility(View.GONE);
		PrefsUtils.getPrefs(this, "audio_create_tip").edit().putBoolean("key_audiocreate_tip", false).apply();
	}

	/**
	 * One button with three roles: pause when the preview is playing, resume when it is paused and
	 * the seek bar is visible, and otherwise either cancel a pending preparation or start a new
	 * preview.
	 */
	private void onPlayClick()
	{
		if (isPlaying())
		{
			pausePlayer();

			EventTracker.reportEvent(CreateWorkActivity.this, "005017_04");
		}
		else if (isPaused() && seekBarLayout.getVisibility() == View.VISIBLE)
		{
			PlayerService playerService = PlayerHelper.getPlayerService();
			if (playerService != null)
				playerService.resume();
		}
		else
		{
			// A background-music download, server-config request or speaker query still in flight
			// means a preview is being prepared; the tap then cancels all three and restores the
			// play button instead of starting again.
			if ((bgMusicDownload != null && DownloadManager.getInstance().isRunning()) || serverRequest != null || speakerQueryRequest != null)
			{
				cancelServerRequest();
				cancelSpeakerQuery();
				cancelBgMusicDownload();
				showPlayReady();
			}
			else if (checkInput(true))
			{
				playText();
			}
			Map<String, String> map = new HashMap<String, String>();

			if (speaker != null)
			{
				map.put("sp_id", speaker.speaker_no);//主播id 
				map.put("sp_name", speaker.speaker_name);//主播名称
			}
			if (bgMusic != null)
			{
				map.put("bg_au_id", bgMusic.music_id);
				map.put("bg_au_n", bgMusic.music_name);
				if (bgMusicCategory != null)
				{
					map.put("bg_au_c_id", bgMusicCategory.category_id);
					map.put("bg_au_c_n", bgMusicCategory.category_name);
				}
			}
			map.put("sp_val", String.valueOf(speechRate));

			EventTracker.reportEvent(CreateWorkActivity.this, "005017_03");
		}
	}
	/**
	 * Runs the text audit for export; a new instance is created on each logged-in export click,
	 * and cancelling loading dialog code 10 cancels its request.
	 */
	private RequestHandler dialogHelper;
	/**
	 * Order generated for the last submitted synthInfo; onExportClick reuses it while the built
	 * SynthInfo is unchanged, and requestPayOrder and resetSynthState clear it.
	 */
	private Pay_order_genResult payOrderResult;
	/**
	 * URL returned by PayOrderActivity under REQUEST_PAY; it is copied into synthInfo when an
	 * unchanged export reopens the existing order.
	 */
	private String outputUrl;
	/**
	 * Steps: validate the input, log the event, send a logged-out user to LoginActivity (a
	 * RESULT_OK reply calls this method again), then reuse the existing order, reuse an earlier
	 * audit of the same text, or start a new audit whose reply arrives in onResponse.
	 */
	private void onExportClick()
	{
		if (!checkInput(false))
			return;

		logExportEvent();

		if (!UserManager.getInstance().isLoggedIn())
		{
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("fromtype", 1);
			startWithAnim(intent, REQUEST_CREATE, R.anim.push_left_in, R.anim.push_right_out);
		}
		else
		{
			dialogHelper = new RequestHandler(this, this);
			SynthInfo newSynthInfo = buildSynthInfo(false);
			// Order reuse needs both a match per SynthInfo.isSame against the last submitted
			// synthInfo and a stored payOrderResult; the stored audit is still checked so
			// high-risk text never reaches the pay page.
			if (newSynthInfo.isSame(synthInfo) && payOrderResult != null)
			{
				if (auditResult != null && StringUtils.isNotEmpty(auditResult.checkHighrisk()))
				{
					dialogHelper.showAlert("导出失败", String.format(getString(R.string.dlg_audiooutput_sensitive_content), auditResult.checkHighrisk()));
				}
				else
				{
					synthInfo.outputUrl = outputUrl;
					openPayOrder(payOrderResult);
				}
			}
			else
			{
				outputUrl = null;
				// The earlier audit counts only if it was made for exactly the current text and
				// produced a result.
				if (StringUtils.isNotEmpty(auditedText) && auditedText.equals(contentEdit.getText().toString()) && auditResult != null)
				{
					if (StringUtils.isNotEmpty(auditResult.checkHighrisk()))
					{
						dialogHelper.showAlert("导出失败", String.format(getString(R.string.dlg_audiooutput_sensitive_content), auditResult.checkHighrisk()));
					}
					else
						showExportDialog();
				}
				else
				{
					// The old result is cleared before the new request so it cannot be read for
					// new text, and auditedText records the text sent so the next click can tell
					// whether it changed.
					auditResult = null;
					dialogHelper.startRequest(contentEdit.getText().toString());
					auditedText = contentEdit.getText().toString();
					showLoadingDialog(-1, true, 10);
				}
			}
		}
	}
	/**
	 * "dur" is whole seconds since the last onResume; for example 95,400 ms gives "95". The sample
	 * and prog fields are included whatever fromType is.
	 */
	private void logExportEvent()
	{
		HashMap<String, String> keyValues = new HashMap<String, String>();
		if(prog!=null){
			keyValues.put("au_c_id", prog.prog_id);
			keyValues.put("au_c_n", prog.prog_name);
		}
		keyValues.put("au_tp_id", sampleId);
		keyValues.put("au_tp_n", sampleName);
		keyValues.put("has_pre_login", String.valueOf(UserManager.getInstance().isLoggedIn()));
		if(speaker!=null){
			keyValues.put("sp_id", speaker.speaker_no );
			keyValues.put("sp_n", speaker.speaker_name);
		}
		keyValues.put("sour",String.valueOf(fromType));
		
		long duration = System.currentTimeMillis() - startTime;
		keyValues.put("dur", String.valueOf(duration / 1000));
		EventTracker.reportEventWithParams(CreateWorkActivity.this, "005018_01", keyValues);
	}

	/**
	 * Opens the name dialog prefilled with getTitleText; when the activity is finishing it only
	 * dismisses any dialog already open.
	 */
	private void showExportDialog()
	{ 

		if (isFinishing())
		{
			if (exportDialog != null)
			{
				exportDialog.dismiss();
				exportDialog = null;
			}
		}
		else
		{
			exportDialog = new EditNameDialog(this, getTitleText(), this);
			exportDialog.show();
		}
	}
	/**
	 * Keeps the list cached under key "-1" as a recently-used list whose first entry is the "no
	 * music" placeholder and whose second is the last exported music. With [none, A, B, C] and C
	 * chosen, C is removed and put back at index 1, giving [none, C, A, B]. With nothing cached, a
	 * new list [none, chosen] is built.
	 */
	private void updateBgMusicCache()
	{
		if (bgMusic != null && !"-1".equals(bgMusic.music_id))
		{
			Bgmusics_qry_by_categResult oldResult = AppCache.getBgmusicResult("-1");
			Bgmusics_qry_by_categResult results;
			if (oldResult != null && oldResult.size() > 0)
			{
				results = oldResult;
				int nums = results.size();
				for (int i = 0; i < nums; i++)
				{
					BgMusic temp = results.bgmusics.get(i);
					if (temp != null && temp.music_id.equals(bgMusic.music_id))
					{
						results.bgmusics.remove(i);
						break;
					}
				}
				results.bgmusics.add(1, bgMusic);
			}
			else
			{
				results = new Bgmusics_qry_by_categResult();
				results.status = "0";
				BgMusic item = new BgMusic();
				item.music_id = "-1";
				item.music_name = "无音乐";
				results.add(item);
				results.add(bgMusic);
			}
			AppCache.saveBgmusicResult(results, "-1");
		}
	}

	/**
	 * The selector receives the text without pause tags plus the last chosen category; onClick
	 * stops playback right after this call, so wasPlaying records the state from before the stop.
	 */
	private void openVirtualAnchorSelect()
	{
		Intent intent = new Intent(this, VirtualAnchorSelectActivity.class);
		intent.putExtra("content", stripPauseTags(contentEdit.getText().toString()));
		intent.putExtra("category", speakerCategory);
		startWithAnim(intent, REQUEST_VRTUALANCHORS, R.anim.push_left_in, R.anim.push_right_out);
		wasPlaying = isPlaying();
	}

	private void openBgMusicSelect()
	{
		Intent intent = new Intent(this, BgMusicSelectActivity.class);
		if (prog != null)
			intent.putExtra("prog", prog);
		if (bgMusicCategory != null)
			intent.putExtra("category", bgMusicCategory);
		startWithAnim(intent, REQUEST_BGMUSIC, R.anim.push_left_in, R.anim.push_right_out);
		wasPlaying = isPlaying();
	}

	private void openHelp()
	{
		Intent intent = new Intent();
		intent.setClass(this, CommonH5Activity.class);
		intent.putExtra("link_url", LoginPage.buildH5Url(getString(R.string.help_url_make), this));
		intent.putExtra("title", getString(R.string.create_help));
		intent.putExtra("right_action", 2);
		intent.putExtra("righttv_text", "反馈");
		startWithAnim(intent);
		EventTracker.reportEvent(CreateWorkActivity.this, "005002_01");
	}

	/**
	 * The dialog is told whether the UVoice-unsupported or offline-speaker condition holds, the
	 * same test refreshSpeedConfig uses, and a newly chosen speed restarts the preview only when
	 * it differs from speechRate.
	 */
	private void showSpeedDialog()
	{
		SpeedAdjustDialog dlg = new SpeedAdjustDialog(this, speechRate, noUVoiceSupport || (speaker != null && speaker.isOfflineSpeaker()), new SpeedAdjustDialog.SpeedListener()
		{
			@Override
			public void onSpeedChosen(int speed)
			{
				if (speechRate != speed)
				{
					speechRate = speed;
					restartPlay();
				}
			}
		});
		dlg.show();
		wasPlaying = isPlaying();
	}
	/**
	 * Applies a speaker, music or speed change. With empty text the hint is used; when the text is
	 * only pause tags nothing happens. A running preview is stopped, its progress cleared and
	 * playText posted 100 ms later instead of being called directly. A preview that is paused or
	 * not started begins at once.
	 */
	private void restartPlay()
	{
		String text = contentEdit.getText().toString();
		text = StringUtils.isEmpty(text) ? audioHint : text;
		if (StringUtils.isNotEmpty(stripPauseTags(text)))
		{
			if (isPlaying())
			{
				stopPlayer();
				if (timerHolder != null)
				{
					timerHolder.cancelTimers();
					timerHolder = null;
				}
				timeStart.setText("00:00");
				progressBar.setProgress(0);
				isIdle = true;
				handler.sendEmptyMessageDelayed(MSG_PLAY_TEXT, 100);
			}
			else
			{
				playText();
			}
		}
	}

	private String audioHint;
	public int fromType;
	private Speaker speaker;
	private BgMusic bgMusic;
	private String shortTitle;
	//limit
	private int maxTextLength;
	/**
	 * Set by computeSegments when the preview had to be cut short; onPlaybackComplete shows the
	 * length tip once and clears it.
	 */
	private boolean exceedsMaxLength;
	//data
	private SpeakerQryRequest speakerQueryRequest;
	/**
	 * Price lists keyed by speaker_no, filled from intent extras, the speaker selector's reply and
	 * onPriceResult, so refreshPrice sends a request only for a speaker not seen yet.
	 */
	private Map<String, Speaker_price_listResult> priceCache = new HashMap<String, Speaker_price_listResult>();
	private boolean noUVoiceSupport = false;
	private CommAduitTextResult auditResult;
	private String auditedText;
	private SynthConfigRequest serverRequest;
	private Works_synth_qryResult worksQryResult;
	private Works_synth_addResult worksAddResult;
	private String orderName;
	private Speaker initialSpeaker;
	private SynthInfo synthInfo;
	private WorksSynthAddRequest synthRequest;
	private int synthOffset = 0;
	private PayOrderGenRequest orderRequest;
	private boolean preLoggedIn;
	/**
	 * Written on the worker thread in synthesizeSegments and read on the UI thread after
	 * MSG_PLAY_SYNTH, so it is complete before playSynth uses it.
	 */
	private ArrayList<LyricLine> segments;
	/**
	 * Number of segments the preview plays after computeSegments trims to maxTextLength;
	 * getSegmentTotal falls back to segments.size() when it is 0.
	 */
	private int segmentCount;
	private App_cfg_synth_serverResult serverConfig;
	private SynthInfo playInfo;
	private FileDownloadRequest bgMusicDownload;
	//status
	private boolean isSeeking = false;
	private SpeakerPriceListRequest priceRequest;
	private long startTime;
	private String initialText;
	/**
	 * Tells onSpeakerQueried why the query was sent: true refreshes the displayed speaker only
	 * (the onCreate lookup), false means playback is waiting and continues into playText.
	 */
	private boolean needsSpeakerReload = true;
	private EditNameDialog exportDialog;
	private boolean editMenuShown;
	private Category speakerCategory;
	private Category bgMusicCategory;
	private Prog prog;
	private String sampleId;
	private String sampleName;
	private boolean wasPlaying;
	private int seekProgress;
	private int lastSeekPosition;
	/**
	 * Handler message codes, all handled in handleCustomMessage; MSG_PLAY_TIMEOUT carries a height
	 * in arg1 and resizes the operate layout.
	 */
	private final static int MSG_PLAY_TIMEOUT = 10;
	private final static int MSG_RESET_PROGRESSBAR = 11;
	private final static int MSG_REFRESH_SPEAKER = 12;
	private final static int MSG_HIGHLIGHT_SEGMENT = 13;
	private final static int MSG_PREPAREING_TIMEOUT = 15;
	private final static int MSG_PLAY_TEXT = 16;
	private final static int MSG_RESET_PROGRESS = 17;
	private final static int MSG_SHOW_SLOW_NET_TIPS = 18;
	private final static int MSG_HIDE_CREATE_TIP = 19;
	private final static int MSG_PLAY_SYNTH = 20;
	private final static int MSG_HIDE_KEYBOARD = 21;

	/**
	 * Request codes for startWithAnim, matched in onActivityResult; they share values with the
	 * message codes but are separate.
	 */
	private final static int REQUEST_VRTUALANCHORS = 10;
	private final static int REQUEST_BGMUSIC = 11;
	private final static int REQUEST_CREATE = 12;
	private final static int REQUEST_PAY = 13;
	private final static int REQUEST_TEXTSMAPLES = 14;

	/**
	 * 10 seconds, after which the first-use tip hides itself.
	 */
	private final static int AUDIOTIP_HIDE_TIME = 1000 * 10;

	/**
	 * Runs work that was posted or delayed through the handler; MSG_HIGHLIGHT_SEGMENT carries the
	 * segment index as a boxed Integer in obj.
	 */
	@Override
	protected void handleCustomMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_PLAY_TEXT:
				playText();
				break;
			case MSG_PREPAREING_TIMEOUT:
				showBuffering();
				break;
			case MSG_PLAY_TIMEOUT:
				setSeekBarHeight(msg.arg1);
				break;
			case MSG_REFRESH_SPEAKER:
				refreshSpeaker();
				refreshPrice();
				break;
			case MSG_RESET_PROGRESSBAR:
				progressBar.setProgress(0);
				break;

			case MSG_RESET_PROGRESS:
				progressBar.setProgress(0);
				break;
			case MSG_SHOW_SLOW_NET_TIPS:
				showSlowNetTip = true;
				break;
			case MSG_HIGHLIGHT_SEGMENT:
				int index = (Integer) msg.obj;
				highlightSegment(index);
				break;
			case MSG_HIDE_CREATE_TIP:
				hideCreateTip();
				break;
			case MSG_PLAY_SYNTH:
				playSynth(playInfo);
				break;
			case MSG_HIDE_KEYBOARD:
				KeyboardUtils.hideSoftInput(this, contentEdit);
				break;
			default:
				break;
		}
	}
	/**
	 * Picks the first cached virtual anchor when no speaker is set yet; the work runs through
	 * AppCache.post and the UI refresh goes through MSG_REFRESH_SPEAKER on the handler.
	 */
	private void loadRandomSpeaker()
	{
		AppCache.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (speaker == null)
				{
					SpeakersQryByCategResult result = AppCache.getVirtualAnchors();
					if (result != null && result.size() > 0)
					{
						speaker = result.speakers.get(0);
						initialSpeaker = speaker;
						handler.sendEmptyMessage(MSG_REFRESH_SPEAKER);
					}
				}
			}
		});
	}
	
	/**
	 * Offers a saved draft only when the intent supplied no text and no speaker. The confirm,
	 * cancel and back-key paths each clear the draft, so it is offered once.
	 */
	private void checkDraft()
	{
		if (synthInfo != null || speaker != null)
		{
			loadRandomSpeaker();
			return;
		}

		final CreateDraft draft = AppCache.getDraft();
		if (draft != null && draft.synthInfo != null)
		{
			ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.draft_tips), null, "继续", "取消", false);
			dlg.setListener(new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					speaker = draft.speaker;
					bgMusic = draft.bgMusic;
					synthInfo = draft.synthInfo;
					refreshViews();
					// speechRate is restored after refreshViews because refreshSpeaker calls
					// refreshSpeedConfig, which overwrites it with 0 or 50.
					speechRate = draft.speechRate;
					AppCache.clearDraft();
				}

				@Override
				public void onCancel()
				{
					AppCache.clearDraft();
					loadRandomSpeaker();
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Returns false, so the dialog still handles the back key itself after the
					// draft is dropped.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						AppCache.clearDraft();
						loadRandomSpeaker();
					}
					return false;
				}
			});
			dlg.show();
		}
		else
		{
			// With no draft, a default speaker is loaded and the input-type dialog may open.
			loadRandomSpeaker();
			showInputTypeDialog();
		}
	}
	/**
	 * Reads "speakerid" and "text" from the launch URI, but only when the extras supplied neither
	 * a SynthInfo nor a Speaker. A speaker id missing from the cached anchors becomes a Speaker
	 * with only speaker_no set.
	 */
	private void readIntentParams()
	{
		if (synthInfo != null || speaker != null)
			return;
		Uri uri = getIntent().getData();
		String speakerid = getQueryParam(uri, "speakerid");
		String text = getQueryParam(uri, "text");
		Log.e("devlog", "speakerid = " + speakerid + "text = " + text);
		if (StringUtils.isNotEmpty(speakerid))
		{
			Speaker item = null;
			SpeakersQryByCategResult result = AppCache.getVirtualAnchors();
			if (result != null && result.size() > 0)
			{
				for (Speaker s : result.speakers)
				{
					if (speakerid.equals(s.speaker_no))
					{
						item = s;
						break;
					}
				}
				if (item != null)
				{
					speaker = item;
				}
			}
			if (speaker == null)
			{
				speaker = new Speaker();
				speaker.speaker_no = speakerid;
			}
		}
		if (StringUtils.isNotEmpty(text))
		{
			synthInfo = new SynthInfo();
			synthInfo.speaking_text = text;
		}
	}

	/**
	 * Resets speechRate every time the speaker is refreshed: 50 with no UVoice support or an
	 * offline speaker, else 0.
	 */
	private void refreshSpeedConfig()
	{
		AppBaseConfigResult config = AppCache.getAppBaseConfig();
		noUVoiceSupport = config != null && !config.supportUVoice();
		boolean isOffline = (speaker != null && speaker.isOfflineSpeaker());

		if (noUVoiceSupport || isOffline)
			speechRate = 50;
		else
			speechRate = 0;
	}

	/**
	 * Applies a height posted through MSG_PLAY_TIMEOUT to the operate area below the editor.
	 */
	private void setSeekBarHeight(int height)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operateLayout.getLayoutParams();
		layoutParams.height = height;
		operateLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v)
	{
		// showExitDialog returns true when its confirm dialog took over the exit; only otherwise
		// is playback stopped and the activity finished here.
		if (v == goBackButton)
		{
			if(!showExitDialog() )
			{
				stopPlayer();
				finish();
			}
		}
		else if (v == rightActionText)
		{
			openHelp();
		}
		else if (v == rightNavIcon)
		{
			// This icon is visible only while the edit menu is shown (see onSizeChanged); it hides
			// the keyboard and starts the preview when there is text.
			KeyboardUtils.hideKeyboard(contentEdit);
			if (StringUtils.isNotEmpty(contentEdit.getText().toString()))
			{
				onPlayClick();
			}

			EventTracker.reportEvent(CreateWorkActivity.this, "005004_01");
		}
		else if (v == playView)
		{
			onPlayClick();
		}
		else if (v == anchorLayout||v == createTipView)
		{
			openVirtualAnchorSelect();
			hideCreateTip();
			stopPlayer();

			EventTracker.reportEvent(CreateWorkActivity.this, "005010_01");
		}
		else if (v == bgMusicLayout)
		{
			openBgMusicSelect();
			stopPlayer();
			EventTracker.reportEvent(CreateWorkActivity.this, "005011_01");
		}
		else if (v == outputButton)
		{
			// Captures the login state before export so PayOrderActivity gets "pre_login" showing
			// whether the user was already logged in.
			preLoggedIn = UserManager.getInstance().isLoggedIn();
			onExportClick();
		}
		else if (v == speedLayout)
		{
			showSpeedDialog();
			EventTracker.reportEvent(CreateWorkActivity.this, "005012_01");
		}
		else if (v == halfSecondButton)
		{
			// Pause tags are inserted at the cursor in the display form; afterTextChanged,
			// countLength and convertPauseTags all rely on these exact three strings.
			insertText("[0.5秒]");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pa_val", "500");
			EventTracker.reportEventWithParams(CreateWorkActivity.this, "005008_01", map);
		}
		else if (v == oneSecondButton)
		{
			insertText("[1秒]");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pa_val", "1000");
			EventTracker.reportEventWithParams(CreateWorkActivity.this, "005008_01", map);
		}
		else if (v == twoSecondButton)
		{
			insertText("[2秒]");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pa_val", "2000");
			EventTracker.reportEventWithParams(CreateWorkActivity.this, "005008_01", map);

		}else if(v == cutButton || v== cutTextView){
			// The cut menu is only ever opened here; each tap also hides the keyboard and stops
			// the preview.
			if(cutMenuLayout.getVisibility() != View.VISIBLE ){
				cutTextView.setTextColor(getResources().getColor(R.color.white));
				cutTextView.setBackgroundResource(R.drawable.shape_create_cut_text);
				cutLayout.setBackgroundResource(R.drawable.create_sample_bg);
				cutMenuLayout.setVisibility(View.VISIBLE);
			}
			KeyboardUtils.hideSoftInput(CreateWorkActivity.this, contentEdit);
			stopPlayer();
			if(v==cutButton){
				EventTracker.reportEvent(CreateWorkActivity.this, "005013_01");
			}else if(v==cutTextView){
				EventTracker.reportEvent(CreateWorkActivity.this, "005007_01");
			}
		}else if(v==sampleButton||v==sampleTextView){
			openTextSampleSelect();
			stopPlayer();
			if(v==sampleTextView){
				EventTracker.reportEvent(CreateWorkActivity.this, "005006_01");
			}else if(v==sampleButton){
				EventTracker.reportEvent(CreateWorkActivity.this, "005009_01");
			}
			
		}
	}
	
	private void openTextSampleSelect(){
		Intent intent = new Intent(CreateWorkActivity.this,TextSampleSelectActivity.class);
		startWithAnim(intent,REQUEST_TEXTSMAPLES, R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * Swaps between the seek-bar view and the character-count view. The height change is posted 10
	 * ms later after removing any pending resize, so the last request wins.
	 */
	private void toggleSeekMenu(final boolean show)
	{
		if (show)
		{
			goBackButton.setImageResource(R.drawable.sel_cross_back);
			seekBarLayout.setVisibility(View.VISIBLE);
			editTips.setVisibility(View.VISIBLE);
			countLayout.setVisibility(View.GONE);
			handler.removeMessages(MSG_PLAY_TIMEOUT);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_PLAY_TIMEOUT, getResources().getDimensionPixelSize(R.dimen.create_lrc_height), 0), 10);
		}
		else
		{
			goBackButton.setImageResource(R.drawable.btn_comment_back);
			seekBarLayout.setVisibility(View.GONE);
			editTips.setVisibility(View.GONE);
			countLayout.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_PLAY_TIMEOUT);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_PLAY_TIMEOUT, getResources().getDimensionPixelSize(R.dimen.create_ttsmenu_height), 0), 10);
		}
	}
 

	/**
	 * Inserts at the selection start, so the text goes at the cursor and passes through the length
	 * filter and TextWatcher like typed input.
	 */
	private void insertText(String text)
	{
		int index  = contentEdit.getSelectionStart();
		Editable edit = contentEdit.getText();
		edit.insert(index, text);
	}

	/**
	 * An unchanged SynthInfo with an existing works result skips resubmission and goes straight to
	 * a new pay order. Otherwise it is stored and a copy is submitted, because startSynthRequest
	 * rewrites speaking_text on every list element.
	 */
	private void startSynth()
	{
		SynthInfo newSynthInfo = buildSynthInfo(false);
		if (newSynthInfo.isSame(synthInfo) && worksAddResult != null)
		{
			requestPayOrder();
			showLoadingDialog(-1, false, 0);
		}
		else
		{
			synthInfo = newSynthInfo;
			ArrayList<SynthInfo> synthInfos = new ArrayList<SynthInfo>();
			synthInfos.add(new SynthInfo(synthInfo));
			startSynthRequest(synthInfos);
		}
	}
	
	/**
	 * Maps the cursor to a segment by adding up displayText lengths. With lengths 5, 8 and 4 and
	 * the cursor at 7, segment 0 covers 0–4 and segment 1 covers 5–12, giving 1. A cursor at 17,
	 * the very end, returns 0 so playback starts over; any other position past every range returns
	 * the last index.
	 */
	private int findSegmentAtCursor()
	{
		if (segments == null || segments.isEmpty())
			return 0;
		int cursor = contentEdit.getSelectionStart();
		int total = segments.size();
		int offset = 0;
		for(int i=0;i<total;i++)
		{
			if(cursor>=offset && cursor<offset+segments.get(i).displayText.length())
				return i;
			offset+=segments.get(i).displayText.length();
		}
		return cursor==offset?0:segments.size()-1; 
	}

	/**
	 * Forgets the last submission so nothing from it can be reused for a new export.
	 */
	private void resetSynthState()
	{
		synthOffset = 0;
		shortTitle = null;
		worksAddResult = null;
		worksQryResult = null;
		payOrderResult = null;
	}

	/**
	 * Export needs text that is non-empty after removing pause tags and invalid characters. A
	 * preview also accepts a truly empty field, which plays audioHint. Both need a speaker.
	 */
	private boolean checkInput(boolean forPlay)
	{
		String text = contentEdit.getText().toString();
		String filtered = EmojiFilter.removeInvalidChars(stripPauseTags(text));
		if (!forPlay)
		{
			if (StringUtils.isEmpty(filtered))
			{
				ToastUtils.showMessage(this, "请输入文本");
				return false;
			}
		}
		else
		{
			if (StringUtils.isEmpty(filtered))
			{
				// Moving the cursor to the end tells an empty field apart from one holding only
				// tags or invalid characters: "[1秒]" leaves the end at 4 and is refused, while an
				// empty field leaves it at 0 and goes on with the hint.
				contentEdit.setSelection(contentEdit.getText().length());
				if (contentEdit.getSelectionEnd() != 0)
				{
					ToastUtils.showMessage(this, "请输入文本");
					return false;
				}
			}
			// playback starts at the cursor; a cursor at the end means starting over
			int position = contentEdit.getSelectionStart();
			// The check counts only the tag-free text before the cursor. With a cap of 20000 and
			// the cursor after 20010 such characters, the tip is shown and the cursor moves to 0;
			// a cursor at the end counts as 0 because playback restarts there.
			if (position == text.length())
				position = 0;
			int length = position > 0 ? stripPauseTags(text.substring(0, position)).length() : position;
			AppBaseConfigResult config = AppCache.getAppBaseConfig();
			maxTextLength = config != null ? config.temp_worsk_synth_max_len : 20000;
			if (length > maxTextLength)
			{
				showMaxLengthTips();
				contentEdit.setSelection(0);
				return false;
			}
		}
		if (speaker == null)
		{
			ToastUtils.showMessage(this, "您还没有选择播报主播哟！");
			return false;
		}
		return true;
	}

	/**
	 * Builds the request from the current UI state. A preview keeps the display pause tags for
	 * LyricParser, while an export turns them into engine tags. An empty field is replaced by the
	 * hint only for a preview.
	 */
	private SynthInfo buildSynthInfo(boolean forPlay)
	{
		String text = contentEdit.getText().toString();
		String filtered = EmojiFilter.removeInvalidChars(forPlay && StringUtils.isEmpty(text) ? audioHint : text);
		SynthInfo info = new SynthInfo();
		info.speaker_no = speaker != null ? speaker.speaker_no : null;
		info.bgmusic_no = bgMusic != null ? bgMusic.getMusicId() : null;
		info.speaking_text = forPlay ? filtered : convertPauseTags(filtered);
		info.speaking_rate = String.valueOf(speechRate);
		info.speaking_volumn = "0";
		info.speaker_name = speaker != null ? speaker.speaker_name : null;
		info.speaker_img_url = speaker != null ? speaker.img_url : null;
		info.bgmusic_name = bgMusic != null ? bgMusic.music_name : null;
		info.mBgMusic_path = bgMusic != null ? bgMusic.mFilePath : null;
		// The cache path is a hash of text, speaker and rate, so two builds with the same values
		// give the same path.
		info.cacheFilePath = buildCachePath(info.speaking_text, info.speaker_no, info.speaking_rate);
		info.speaker_mscname = speaker != null ? speaker.speaker_code : "xiaoyan";
		// using_mode 1 selects the on-device engine; every other value uses the cloud engine, and
		// that choice also decides the tag format in convertPauseTags.
		if (speaker != null && 1 == speaker.using_mode)
		{
			info.engineType = "local";
		}
		else
		{
			info.engineType = "cloud";
		}
		info.ttsResPath = buildTtsResPath(info.speaker_mscname);
		if (!forPlay)
		{
			// Only export builds get the mix path, which hashes the speech cache path together
			// with the background-music file path.
			info.cacheMixPath = GlobalConfig.getInstance().getCacheDir() + HashUtil.hash(info.cacheFilePath + "_" + info.mBgMusic_path);
		}
		return info;
	}

	/**
	 * Joins the shared engine resource and the speaker's resource, both asset paths, with a
	 * semicolon; for mscName "x" the second part ends in "tts_res/tts/x.jet".
	 */
	private String buildTtsResPath(String mscName)
	{
		return new StringBuffer()
				.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/common.jet")).append(";")
				.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/" + mscName + ".jet")).toString();
	}

	/**
	 * Preview pipeline. Without cached server config it requests one and onServerConfigResult
	 * continues. With config, a local engine (or no UVoice support) lacking a speaker code first
	 * queries the speaker, a missing music file is downloaded first, and otherwise segments are
	 * parsed right away. Each of these steps re-enters the pipeline later.
	 */
	private void playText()
	{
		playInfo = buildSynthInfo(true);
		if (serverConfig == null || serverConfig.size() <= 0)
			serverConfig = AppCache.getSynthServer();
		if (serverConfig != null && serverConfig.size() > 0)
		{
			if ((noUVoiceSupport || isLocalEngine(playInfo)) && StringUtils.isEmpty(playInfo.speaker_mscname))
			{
				loadSpeakerInfo(false);
				return;
			}
			else if (downloadBgMusic(this))
			{
				return;
			}
			else
			{
				synthesizeSegments();
				return;
			}
		}
		requestServer(null);
	}

	private void cancelServerRequest()
	{
		if (serverRequest != null)
		{
			serverRequest.cancel();
			serverRequest = null;
		}
	}

	/**
	 * Parsing runs off the UI thread; the buffering state appears at once and MSG_PLAY_SYNTH
	 * brings control back to the handler.
	 */
	private void synthesizeSegments()
	{
		showBuffering();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				segments = LyricParser.parseLyric(playInfo.speaking_text);
				if (handler != null)
				{
					handler.sendEmptyMessage(MSG_PLAY_SYNTH);
				}
			}
		}).start();
	}

	private void cancelSynthRequest()
	{
		if (synthRequest != null)
		{
			synthRequest.cancel();
			synthRequest = null;
		}
	}

	private void showBuffering()
	{
		playButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		playStateText.setText("正在缓冲");
	}

	private void showPlayReady()
	{
		playView.setBackgroundResource(R.drawable.highlight_bg);
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		playStateText.setText(getResources().getString(R.string.createaudio_play));
	}

	/**
	 * Needs worksAddResult and synthInfo from a successful synth submission. The content goes in
	 * dd-tag form whatever the engine, purchase type is 2 for using_mode 1 speakers and 1
	 * otherwise, and the old order is cleared so a failed request cannot be reused.
	 */
	private void requestPayOrder()
	{
		PayOrderSpeaker speakerOrder = new PayOrderSpeaker();
		speakerOrder.order_name = orderName;
		if (speaker != null)
		{
			speakerOrder.speaker_id = speaker.speaker_no;
			speakerOrder.speaker_name = speaker.speaker_name;
			speakerOrder.speaker_poster = speaker.img_url;
			speakerOrder.content = restorePauseTags(synthInfo.speaking_text);
		}
		if (bgMusic != null)
		{
			speakerOrder.bg_music_id = bgMusic.music_id;
		}
		speakerOrder.speed = synthInfo.speaking_rate;
		speakerOrder.sort = "";
		ArrayList<PayOrderSpeaker> speaker_orders = new ArrayList<PayOrderSpeaker>();
		speaker_orders.add(speakerOrder);
		int purchaseType = speaker != null && speaker.using_mode == 1 ? 2 : 1;
		payOrderResult = null;
		orderRequest = new PayOrderGenRequest(this, orderName, worksAddResult.temp_works_id, RandomUtil.randomId(), textType, speaker_orders, purchaseType);
		orderRequest.setResponseListener(this);
		orderRequest.send(this);
	}

	/**
	 * Builds the launch intent read by onCreate; price is added only when non-empty, and no
	 * "fromtype" is set, so onCreate's default of 0 applies.
	 */
	public static final Intent createIntent(Context context, SynthInfo synthInfo, Speaker anchor, BgMusic ombgMusic, int rate, String sampleId, String sampleName, Prog prog, Speaker_price_listResult price)
	{
		Intent intent = new Intent(context, CreateWorkActivity.class);
		intent.putExtra("synthinfo", synthInfo);
		intent.putExtra("anchor", anchor);
		intent.putExtra("bgmusic", ombgMusic);
		intent.putExtra("rate", rate);
		intent.putExtra("sampleid", sampleId);
		intent.putExtra("samplename", sampleName);
		if(prog!=null){
			intent.putExtra("prog",prog);
		}
		if (price != null && price.size() > 0)
			intent.putExtra("price", price);
		return intent;
	}
 
	private String getQueryParam(Uri uri, String key)
	{
		if (uri != null)
		{
			String param = uri.getQueryParameter(key);
			if (param == null)
			{
				String schemes = uri.getScheme() + "://";
				Uri params = Uri.parse(schemes + "query?" + uri.toString().substring(schemes.length()));
				param = params.getQueryParameter(key);
			}
			return param;
		}
		return null;
	}

	/**
	 * Called by TextLengthFilter, so pause tags do not count toward the 20000-character cap.
	 */
	@Override
	public int countLength(String text)
	{
		text = stripPauseTags(text);
		return text == null ? 0 : text.length();
	}

	public static void clearTextCache()
	{
		if (cache != null)
			cache.clear();
	}
	/**
	 * Used by buildSynthInfo; all cache files live under the directory that onDestroy deletes.
	 */
	public static String buildCachePath(String text, String speaker, String speed)
	{
		return GlobalConfig.getInstance().getCacheDir() + HashUtil.hash(text + "_" + speaker + "_" + speed);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		onPageResume();
		// Reset on every resume, so the export "dur" measures time since the most recent resume.
		startTime = System.currentTimeMillis();
		EventTracker.reportEvent(CreateWorkActivity.this,"005000_21");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		onPagePause();
	}
	/**
	 * The receiver is removed before playback stops so the stop broadcasts no longer reach this
	 * screen; the whole cache directory, including preview and output cache files, is then
	 * deleted.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterStateReceiver();
		stopPlayer();
		cancelSynthRequest();
		cancelOrderRequest();
		cancelBgMusicDownload();
		cancelSpeakerQuery();
		cancelPriceRequest();
		GlobalConfig config = GlobalConfig.getInstance();
		config.deleteRecursively(new File(config.getCacheDir()));
	}
	private void showSlowNetTips()
	{
		if (showSlowNetTip)
		{
			retryCount++;
			if (retryCount < 3)
			{
				ToastUtils.showMessage(CreateWorkActivity.this, getResources().getString(R.string.netslow_pleasewait));
			}
			else if (retryCount == 3)
			{
				final ConfirmDialog dialog = new ConfirmDialog(this, "", getResources().getString(R.string.not_affect_work_result), getResources().getString(R.string.know_that), "", false);
				dialog.setListener(new ConfirmDialog.ConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						dialog.dismiss();
					}

					@Override
					public void onCancel()
					{

					}
				});
				dialog.showSingleButton();
				dialog.show();
			}
		}
	}

	private String streamTempPath, streamFinalPath;

	/**
	 * Only RESULT_OK replies are handled. The new background music or speaker is assigned before
	 * restartPlay because playText reads these fields, and restartPlay runs only when the id
	 * differs from the current one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_BGMUSIC && data != null)
			{
				BgMusic tmpBgMusic = (BgMusic) data.getSerializableExtra("bgmusic");
				bgMusicCategory = (Category) data.getSerializableExtra("category");
				if (tmpBgMusic != null)
				{
					if (bgMusic == null || !tmpBgMusic.music_id.equals(bgMusic.music_id))
					{
						bgMusic = tmpBgMusic;
						restartPlay();
					}
					bgMusic = tmpBgMusic;
					refreshBgMusic();
				}
			}
			else if (requestCode == REQUEST_VRTUALANCHORS && data != null)
			{
				Speaker tmpSpeaker = (Speaker) data.getSerializableExtra("speaker");
				speakerCategory = (Category) data.getSerializableExtra("category");
				if (tmpSpeaker != null)
				{
					if (speaker == null || !tmpSpeaker.speaker_no.equals(speaker.speaker_no))
					{
						speaker = tmpSpeaker;
						// refreshSpeaker runs before restartPlay so speechRate is reset for the
						// new speaker before the preview is rebuilt.
						refreshSpeaker();
						restartPlay();
					}
					speaker = tmpSpeaker;

					Speaker_price_listResult tmpPrice = (Speaker_price_listResult) data.getSerializableExtra("price");
					if (tmpPrice != null && tmpPrice.size() > 0)
						priceCache.put(speaker.speaker_no, tmpPrice);
					refreshPrice();
				}
			}
			else if (requestCode == REQUEST_CREATE)
			{
				// Reply from the login screen: the export is retried now that the user is logged
				// in.
				onExportClick();
			}
			else if (requestCode == REQUEST_PAY && data != null)
			{
				outputUrl = data.getStringExtra("url");
			}else if(requestCode == REQUEST_TEXTSMAPLES  && data != null)
			{
				TextTemplate textTemplate = (TextTemplate)data.getSerializableExtra("key_textsample_select");
				if(textTemplate != null)
				{
					
					// A chosen template is inserted at the cursor, and the keyboard is hidden 100
					// ms later through MSG_HIDE_KEYBOARD.
					toggleSeekMenu(false); 
					insertText(textTemplate.text);
					handler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
				
				}
			}
		}
	}
	
	/**
	 * Shown only for fromType 0 or 2, and at most once on a given day according to
	 * DateUtils.isSameDay and the timestamp saved when it was last shown.
	 */
	private void showInputTypeDialog()
	{
		if(fromType == 0 || fromType == 2 )
		{
			long lastTime = PrefsUtils.getPrefs(this, "create_inputtype_dlg").getLong("key_create_inputtype_dlg", 0);
			if(!DateUtils.isSameDay(lastTime))
			{
				InputSelectDialog dialog = new InputSelectDialog(this, this);
				dialog.show();
				PrefsUtils.getPrefs(this, "create_inputtype_dlg").edit().putLong("key_create_inputtype_dlg", System.currentTimeMillis()).apply();
			}
		}
	}

	/**
	 * Audit reply. Network failure (1) and timeout (2) still open the name dialog, as does an
	 * unsuccessful reply; only a successful audit that reports high-risk content stops the export
	 * with an alert.
	 */
	@Override
	public void onResponse(HttpResponse2 response, int statusCode)
	{
		dismissLoadingDialog();
		if (statusCode == 1)
		{
			showExportDialog();
		}
		else if (statusCode == 2)
		{
			showExportDialog();
		}
		else
		{
			CommAduitTextResult commAudit = (CommAduitTextResult) response;
			if (commAudit.requestSuccess())
			{
				auditResult = commAudit;
				if (StringUtils.isNotEmpty(auditResult.checkHighrisk()))
					dialogHelper.showAlert("导出失败", String.format(getString(R.string.dlg_audiooutput_sensitive_content), auditResult.checkHighrisk()));
				else
				{
					showExportDialog();
				}
			}
			else
			{
				showExportDialog();
			}
		}
	}

	/**
	 * Routes each reply by request identity; cancel methods null their fields and new requests
	 * replace them, so replies to cancelled or replaced requests match nothing and are dropped.
	 */
	@Override
	public void onHttpResult(HttpResponse2 response, int statusCode)
	{
		if (response.getHttpRequest() == synthRequest)
		{
			onWorksAddResult(response, statusCode);
		}
		else if (response.getHttpRequest() == orderRequest)
		{
			onPayOrderResult(response, statusCode);
		}
		else if (response.getHttpRequest() == serverRequest)
		{
			onServerConfigResult(response, statusCode);
		}
		else if (response.getHttpRequest() == priceRequest)
		{
			onPriceResult(response, statusCode);
		}
		else if (response.getHttpRequest() == speakerQueryRequest)
		{
			onSpeakerQueried((SpeakerQryResult) response, statusCode);
		}
	}

	/**
	 * A price list is accepted only when its first entry is for the current speaker, so a late
	 * reply for an earlier speaker cannot change the label.
	 */
	private void onPriceResult(HttpResponse2 response, int statusCode)
	{
		cancelPriceRequest();
		if (statusCode == 0)
		{
			Speaker_price_listResult result = (Speaker_price_listResult) response;
			if (result.requestSuccess() && result.size() > 0)
			{
				SpeakerPrice p = result.speakerPrices.get(0);
				if (p != null && p.speaker_id != null && p.speaker_id.equals(speaker.speaker_no))
				{
					priceCache.put(speaker.speaker_no, result);
					updateLabel(result);
				}
			}
		}
	}

	/**
	 * In reload mode only a successful result updates the speaker. In playback mode a network
	 * error (1) or timeout (2) restores the play button, and only a result with a speaker_code
	 * resumes playText.
	 */
	private void onSpeakerQueried(SpeakerQryResult result, int statusCode)
	{
		cancelSpeakerQuery();
		if (needsSpeakerReload)
		{
			if (statusCode == 0 && result.requestSuccess() && result.speaker != null)
			{
				speaker = result.speaker;
				refreshSpeaker();
			}
		}
		else
		{
			if (statusCode == 1)
			{
				showPlayReady();
				ToastUtils.showMessage(this, getResources().getString(R.string.network_exception_retry_later));
				return;
			}
			else if (statusCode == 2)
			{
				showPlayReady();
				ToastUtils.showMessage(this, getResources().getString(R.string.network_timeout));
				return;
			}
			if (result.requestSuccess() && result.speaker != null && StringUtils.isNotEmpty(result.speaker.speaker_code))
			{
				speaker = result.speaker;
				refreshSpeaker();
				playText();
			}
			else
			{
				showPlayReady();
				ToastUtils.showMessage(this, result.getMessage());
				return;
			}
		}
	}

	/**
	 * Maps fromType 0–3 to the Chinese source labels reported as "fromtype"; any other value sends
	 * an empty string.
	 */
	private void onEventEnter(String event)
	{
		String fromRtype = "";
		switch (fromType)
		{
			case 0:
				fromRtype = "首页";
				break;
			case 1:
				fromRtype = "模板";
				break;
			case 2:
				fromRtype = "虚拟主播";
				break;
			case 3:
				fromRtype = "作品";
				break;
			default:
				break;
		}
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("fromtype", fromRtype);
		EventTracker.reportEventWithParams(CreateWorkActivity.this, event, keyValues);
	}

	/**
	 * Status 1 is a network error, 2 a timeout, anything else a parsed reply. A successful config
	 * is cached and the preview continues with the speaker check, the music download or parsing,
	 * as in playText.
	 */
	private void onServerConfigResult(HttpResponse2 response, int statusCode)
	{
		cancelServerRequest();
		if (statusCode == 1)
		{
			showPlayReady();
			ToastUtils.showMessage(this, getResources().getString(R.string.network_exception_retry_later));
		}
		else if (statusCode == 2)
		{
			showPlayReady();
			ToastUtils.showMessage(this, getResources().getString(R.string.network_timeout));
			return;
		}
		else
		{
			App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
			if (result.requestSuccess())
			{
				AppCache.saveSynthServer(result);
				serverConfig = result;
				if ((isLocalEngine(playInfo) && StringUtils.isEmpty(playInfo.speaker_mscname)))
				{
					loadSpeakerInfo(false);
					return;
				}
				if (downloadBgMusic(this))
				{
					return;
				}
				synthesizeSegments();
			}
			else
			{
				showPlayReady();
				ToastUtils.showMessage(this, result.getMessage());
				return;
			}
		}
	}

	/**
	 * Stores the mode for onSpeakerQueried, then replaces any running query; with no speaker
	 * nothing is sent.
	 */
	private void loadSpeakerInfo(boolean b)
	{
		needsSpeakerReload = b;
		if (speaker != null)
		{
			cancelSpeakerQuery();
			speakerQueryRequest = new SpeakerQryRequest(this, speaker.speaker_no);
			speakerQueryRequest.setResponseListener(this);
			speakerQueryRequest.send(this);
		}
	}

	/**
	 * 20000 is above the bar's maximum of 100, so the bar shows full; MSG_RESET_PROGRESS empties
	 * it 500 ms later.
	 */
	protected void onPlaybackComplete()
	{
		if (exceedsMaxLength)
		{
			exceedsMaxLength = false;
			showMaxLengthTips();
		}
		progressBar.setProgress(20000);
		handler.sendEmptyMessageDelayed(MSG_RESET_PROGRESS, 500);
	}

	/**
	 * A successful synth submission needs a non-empty temp_works_id; the loading dialog stays up
	 * while requestPayOrder runs and onPayOrderResult dismisses it.
	 */
	private void onWorksAddResult(HttpResponse2 response, int statusCode)
	{
		cancelSynthRequest();
		if (statusCode == 1)
		{
			dismissLoadingDialog();
			ToastUtils.showMessage(this, getResources().getString(R.string.network_exception_retry_later));
		}
		else if (statusCode == 2)
		{
			dismissLoadingDialog();
			ToastUtils.showMessage(this, getResources().getString(R.string.network_timeout));
		}
		else
		{
			Works_synth_addResult result = (Works_synth_addResult) response;
			if (result.requestSuccess() && StringUtils.isNotEmpty(result.temp_works_id))
			{
				worksAddResult = result;
				requestPayOrder();
			}
			else
			{
				dismissLoadingDialog();
				ToastUtils.showMessage(this, result.getMessage());
			}
		}
	}

	/**
	 * A successful order is stored for reuse by onExportClick before the pay page opens.
	 */
	private void onPayOrderResult(HttpResponse2 response, int statusCode)
	{
		dismissLoadingDialog();
		cancelOrderRequest();
		if (statusCode == 1)
		{
			ToastUtils.showMessage(this, getResources().getString(R.string.network_exception_retry_later));
		}
		else if (statusCode == 2)
		{
			ToastUtils.showMessage(this, getResources().getString(R.string.network_timeout));
		}
		else
		{
			Pay_order_genResult result = (Pay_order_genResult) response;
			if (result.requestSuccess())
			{
				payOrderResult = result;
				openPayOrder(result);
			}
			else
			{
				ToastUtils.showMessage(this, result.getMessage());
			}
		}
	}

	
	/**
	 * The label appears only when the price result reports free and the speaker has labels; the
	 * first label is drawn with a lazily created GradientBackgroundFactory.
	 */
	private void updateLabel(Speaker_price_listResult result)
	{
		if (result.free())
		{
			if (speaker.labels != null && speaker.labels.size() > 0)
			{
				labelText.setVisibility(View.VISIBLE);
				if (labelHolder == null)
					labelHolder = new GradientBackgroundFactory(this);
				VirtualAnchorAdapter.bindLabel(labelHolder, speaker.labels.get(0), labelText);
				
			}
			else
			{
				labelText.setVisibility(View.GONE);
			}
		}
		else
		{
			labelText.setVisibility(View.GONE);
		}
	}

	private void cancelOrderRequest()
	{
		if (orderRequest != null)
		{
			orderRequest.cancel();
			orderRequest = null;
		}
	}
	/**
	 * Default work name: tags removed, then every character outside the class dropped. The class
	 * admits the two CJK ranges, ASCII letters and digits and the listed symbols, where ".-_" is a
	 * range from '.' to '_'. The result is cut to 10 characters, so "Hello 世界！" becomes "Hello世界".
	 */
	private String getTitleText()
	{
		String titleStr = contentEdit.getText().toString().trim();
		titleStr = titleStr.replace("[0.5秒]", "");
		titleStr = titleStr.replace("[1秒]", "");
		titleStr = titleStr.replace("[2秒]", "");
		Pattern pattern = Pattern.compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]");
		Matcher matcher = pattern.matcher(titleStr);
		titleStr = matcher.replaceAll("");
		if (titleStr.length() > 10)
		{
			titleStr = titleStr.substring(0, 10);
		}
		return titleStr;
	}

	/**
	 * A backspace over a tag's closing bracket leaves a stub before the cursor, which is then
	 * removed in full. With "ab[1秒]" and the cursor at 6, a backspace leaves "ab[1秒" with the
	 * cursor at 5, below the saved 6, and the 3-character stub "[1秒" is deleted, giving "ab".
	 * "[0.5秒" is 5 characters.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		if (s == null)
		{
			updateCounter("");
		}
		else
		{
			// deleting the closing bracket of a pause tag removes the whole tag
			int selectionEnd = contentEdit.getSelectionStart();
			if(selectionEnd < selectionBeforeChange)
			{
				String tmp = s.toString().substring(0, selectionEnd);
				if(tmp.endsWith("[0.5秒" ))
				{
					s.delete(selectionEnd - 5, selectionEnd);
				}
				else if(tmp.endsWith("[1秒" ) || tmp.endsWith("[2秒"))
				{
					s.delete(selectionEnd - 3, selectionEnd);
				}
			}
			updateCounter(s.toString());
		}
	}

	/**
	 * Shows the tag-free length and picks textType: 451 characters with maxCharCount 450 gives 2.
	 */
	private void updateCounter(String text)
	{
		text = stripPauseTags(text);
		int len = text == null ? 0 : text.length();
		String textCounterStr = String.format("%1$s字", String.valueOf(len));
		textCounter.setText(textCounterStr);
		if (len > maxCharCount)
			textType = 2;
		else
			textType = 1;
	}

	/**
	 * Selection end before each edit; afterTextChanged compares it with the new cursor to detect a
	 * backward deletion.
	 */
	private int selectionBeforeChange;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		selectionBeforeChange = contentEdit.getSelectionEnd();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Maps the 0–100 progress to a segment: 37 with 20 segments gives 7. The highlight is redrawn
	 * only when the segment changes, and isSeeking keeps highlightSegment from moving the bar
	 * under the finger.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		seekProgress = progress;
		if (fromUser)
		{
			int segment = getSegmentTotal() * seekProgress / 100;
			if (lastSeekPosition != segment)
			{
				highlightSegment(segment);
				lastSeekPosition = segment;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		isSeeking = true;
		showSlowNetTip = false;
	}

	/**
	 * Seeks only when this screen's item is playing or paused, passing the 0–100 progress value;
	 * slow-network tips return 2 seconds after release.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		PlayerService playerService = PlayerHelper.getPlayerService();
		if (playerService != null && currentPlayer != null && currentPlayer.isSameAs(playerService.getCurrentItem()))
		{
			PlayState currentPlayState = playerService.getState();
			if (currentPlayState == PlayState.PLAYING || currentPlayState == PlayState.PAUSED)
			{
				playerService.seekTo(seekProgress);
			}
		}
		
		isSeeking = false;
		handler.sendEmptyMessageDelayed(MSG_SHOW_SLOW_NET_TIPS, 2000);
	}

	/**
	 * Ignored while the export name dialog is showing. When the layout reports showSeek, the edit
	 * menu replaces the TTS menu, the seek view collapses and the preview stops; the new height is
	 * applied through a posted message.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh, int keyboardHeight, boolean showSeek)
	{
		if (exportDialog != null && exportDialog.isShowing())
			return;
		editMenuShown = showSeek;
		int height = 0;
		if (showSeek)
		{
			ttsMenu.setVisibility(View.GONE);
			editMenu.setVisibility(View.VISIBLE);
			height = getResources().getDimensionPixelSize(R.dimen.create_editmenu_height);
			rightActionText.setVisibility(View.GONE);
			rightNavIcon.setVisibility(View.VISIBLE);
			if (seekBarLayout.getVisibility() == View.VISIBLE)
				toggleSeekMenu(false);
			stopPlayer();
		}
		else
		{
			ttsMenu.setVisibility(View.VISIBLE);
			editMenu.setVisibility(View.GONE);
			height = getResources().getDimensionPixelSize(R.dimen.create_ttsmenu_height);
			rightActionText.setVisibility(View.VISIBLE);
			rightNavIcon.setVisibility(View.GONE);
		}
		
		handler.removeMessages(MSG_PLAY_TIMEOUT);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_PLAY_TIMEOUT, height, 0), 10);
	}

	/**
	 * Builds the player item for the parsed segments. A local engine, or no UVoice support, uses
	 * LocalTtsItem; the cloud engine uses NetTtsItem fed by a StreamAudioPlayer. Both start at the
	 * segment under the cursor.
	 */
	private void playSynth(SynthInfo info)
	{
		isIdle = false;
		String url = getServerUrl(info.speaker_no);
		PlayerService playerService = PlayerHelper.getPlayerService();
		if ((playerService != null))
		{
			// Must run before the items are built, because computeSegments may trim the last
			// segment's taggedText and sets the count passed to them.
			segmentCount = computeSegments();
			TtsItem newPlayer = null;
			if (isLocalEngine(info) || noUVoiceSupport)
			{
				newPlayer = new LocalTtsItem(null, info.mBgMusic_path, info.speaking_text, info.speaker_mscname, info.speaking_rate, info.engineType, info.ttsResPath);
				((LocalTtsItem) newPlayer).setItems(segments);
				((LocalTtsItem) newPlayer).setStartIndex(findSegmentAtCursor());
				((LocalTtsItem) newPlayer).setSegmentCount(segmentCount);
			}
			else
			{
				newPlayer = new NetTtsItem(url, info.mBgMusic_path);
				((NetTtsItem) newPlayer).setItems(segments);
				StreamAudioPlayer listener = new StreamAudioPlayer(this);
				listener.setSynthInfo(info);
				listener.setTrackCountOverride(segmentCount);
				listener.setCurrentIndex(findSegmentAtCursor());
				((NetTtsItem) newPlayer).setListener(listener);
			}
			if (bgMusic != null)
			{
				newPlayer.setTiming(bgMusic.head_fade_down_duration, bgMusic.end_fade_down_duration, bgMusic.bgmusic_fade_dest_percent);
			}

			PlayState currentPlayState = playerService.getState();
			PlayableItem oldSong = playerService.getCurrentItem();
			// When the new item equals the one already loaded and owned by this screen, it toggles
			// between pause and resume instead of restarting.
			if (newPlayer.isSameAs(oldSong) && currentPlayer != null && currentPlayer.isSameAs(oldSong))
			{
				if (currentPlayState == PlayState.OPENING || currentPlayState == PlayState.PREPARE || currentPlayState == PlayState.PLAYING)
				{
					playerService.pause();
					return;
				}
				if (currentPlayState == PlayState.PAUSED)
				{
					playerService.resume();
					return;
				}
			}
			// The 200 ms timeout shows buffering for cloud playback only; onPlaybackStarted
			// removes it once audio starts.
			if (!"local".equals(info.engineType))
				handler.sendEmptyMessageDelayed(MSG_PREPAREING_TIMEOUT, 200);
			currentPlayer = newPlayer;
			playerService.play(currentPlayer);
		}
	}

	/**
	 * Removes the three display pause tags; used for counting, audit text and the anchor selector.
	 */
	public static String stripPauseTags(String text)
	{
		return text.replace("[0.5秒]", "").replace("[1秒]", "").replace("[2秒]", "");
	}

	/**
	 * On-device speakers (using_mode 1) get p-tags and cloud speakers get dd-tags, so "[1秒]"
	 * becomes "[p1000]" or "[dd1000]".
	 */
	private String convertPauseTags(String text)
	{
		if (speaker != null && 1 == speaker.using_mode)
		{
			return text.replace("[0.5秒]", "[p500]").replace("[1秒]", "[p1000]").replace("[2秒]", "[p2000]");
		}
		else
		{
			return text.replace("[0.5秒]", "[dd500]").replace("[1秒]", "[dd1000]").replace("[2秒]", "[dd2000]");
		}
	}

	/**
	 * Turns p-tags back into dd-tags, so what reaches the server always uses the dd form: "[p500]"
	 * becomes "[dd500]".
	 */
	private String restorePauseTags(String text)
	{
		return text.replace("[p500]", "[dd500]").replace("[p1000]", "[dd1000]").replace("[p2000]", "[dd2000]");
	}

	public boolean isLocalEngine(SynthInfo info)
	{
		return "local".equals(info.engineType);
	}

	/**
	 * Adds each line's length, taken from BizCacheHelper.extractMatches on its taggedText, until
	 * maxTextLength is reached. An exact hit stops after that line and flags the cut when lines
	 * remain. An overrun trims the line from its end, a whole p-tag (6 or 7 characters) or one
	 * character at a time, writes the trimmed text back and stops there. With a cap of 100 and
	 * lines of 60 and 50, the second is trimmed to fit 40 and 2 is returned. A cap of 0 or less
	 * plays every line, and null segments give 0.
	 */
	private int computeSegments()
	{
		exceedsMaxLength = false;
		if (segments != null)
		{
			AppBaseConfigResult config = AppCache.getAppBaseConfig();
			maxTextLength = config != null ? config.temp_worsk_synth_max_len :20000;
			if (maxTextLength > 0)
			{
				int index = 0;
				int count = segments.size();
				int total = 0;
				while (index < count)
				{
					LyricLine line = segments.get(index);
					String taggedText = line.taggedText;
					int length = BizCacheHelper.extractMatches(taggedText, "\\[p([0-9]+)\\]").length();
					if (total + length == maxTextLength)
					{
						if (index < count - 1)
							exceedsMaxLength = true;
						return index + 1;
					}
					else
					{
						boolean hit = false;
						while (total + length > maxTextLength)
						{
							hit = true;
							if (taggedText.endsWith("[p500]"))
								taggedText = taggedText.substring(0, taggedText.length() - 6);
							else if (taggedText.endsWith("[p1000]") || taggedText.endsWith("[p2000]"))
								taggedText = taggedText.substring(0, taggedText.length() - 7);
							else
								taggedText = taggedText.substring(0, taggedText.length() - 1);
							length = BizCacheHelper.extractMatches(taggedText, "\\[p([0-9]+)\\]").length();
						}
						if (hit)
						{
							line.taggedText = taggedText;
							exceedsMaxLength = true;
							return index + 1;
						}
					}
					total += length;
					index++;
				}
			}
			return segments.size();
		}
		return 0;
	}

	private void cancelSpeakerQuery()
	{
		if (speakerQueryRequest != null)
		{
			speakerQueryRequest.cancel();
			speakerQueryRequest = null;
		}
	}
	/**
	 * Number of segments the seek bar and highlighting use.
	 */
	private int getSegmentTotal()
	{
		return segmentCount > 0 ? segmentCount : segments.size();
	}
	/**
	 * Highlights one segment and moves the progress bar. Calls are ignored while this screen's
	 * item is opening or preparing; when no item of this screen is loaded, as during a drag with
	 * nothing playing, the highlight is still drawn.
	 */
	private void highlightSegment(int index)
	{
		PlayerService playerService = PlayerHelper.getPlayerService();
		if (playerService != null && currentPlayer != null && currentPlayer.isSameAs(playerService.getCurrentItem()))
		{
			PlayState playState = playerService.getState();
			if (playState != PlayState.PAUSED && playState != PlayState.PLAYING)
			{
				return;
			}
		}
		if (segments != null && index >= 0 && index < getSegmentTotal())
		{
			if (!isSeeking)
			{
				// Progress is the segment's share of the total: segment 3 of 12 gives 25.
				int percent = index * 100 / getSegmentTotal();
				progressBar.setProgress(percent);
			}
			LyricLine segment = segments.get(index);
			String text = contentEdit.getText().toString();
			if (StringUtils.isNotEmpty(text))
			{
				if (StringUtils.isNotEmpty(segment.displayText))
				{
					// The span starts at the sum of the earlier segments' displayText lengths,
					// which assumes the field still holds the parsed text unchanged.
					int delta = 0;
					for (int i = 0; i < index; i++)
					{
						delta += segments.get(i).displayText.length();
					}
					int start = delta;
					int end = start + segment.displayText.length();
					// If the text changed during playback and the segment no longer fits, playback
					// is stopped instead.
					if (end <= contentEdit.getText().length())
					{
						SpannableString spannedText = new SpannableString(text);
						ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.highlight_client_color));
						spannedText.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentEdit.setText("");
						contentEdit.setText(spannedText);
						// Leaving the cursor at the end of the segment lets a later preview start
						// from there through findSegmentAtCursor.
						contentEdit.setSelection(end);
						if (index == 0)
						{ 
							contentEdit.scrollTo(0, 0);
						}
					}
					else
					{
						stopPlayer();
					}
				}
			}
		}
	}

	/**
	 * Uses the per-speaker server from the synth config and loads the cached config when none is
	 * held; with no speaker, no config or no match, the default URL resource is used.
	 */
	private String getServerUrl(String speaker)
	{
		String server = null;
		if (StringUtils.isNotEmpty(speaker))
		{
			if (serverConfig == null || serverConfig.size() <= 0)
				serverConfig = AppCache.getSynthServer();
			if (serverConfig != null && serverConfig.size() > 0)
				server = serverConfig.getServer(speaker);
		}
		if (StringUtils.isEmpty(server))
			server = getString(R.string.default_synth_serverurl);
		return server;
	}
	/**
	 * Replaces any pending config request; onServerConfigResult continues the preview.
	 */
	private void requestServer(String speaker)
	{
		cancelServerRequest();
		serverRequest = new SynthConfigRequest(this, speaker);
		serverRequest.setResponseListener(this);
		serverRequest.send(this);
		showBuffering();
	}
	private void showMaxLengthTips()
	{
		ConfirmDialog dialog = new ConfirmDialog(this, null, String.format(getString(R.string.synth_maxlength_tips), maxTextLength), "我知道了", null, false);
		dialog.showSingleButton();
		dialog.show();
	}

	/**
	 * Stores the downloaded path on both bgMusic and the pending playInfo, then continues the
	 * preview with parsing.
	 */
	@Override
	public void onDownloadComplete(DownloadRequest request, DownloadProgressInfo info)
	{
		bgMusic.mFilePath = bgMusicDownload != null ? bgMusicDownload.getFilePath() : null;
		playInfo.mBgMusic_path = bgMusic.mFilePath;
		bgMusicDownload = null;
		synthesizeSegments();
	}

	@Override
	public void onDownloadError(DownloadRequest request, int errCode, DownloadProgressInfo info)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				bgMusicDownload = null;
				showPlayReady();
			}
		});
	}

	@Override
	public void onDownloadStarted(DownloadRequest request, DownloadProgressInfo info)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showBuffering();
			}
		});
	}

	@Override
	public void onDownloadProgress(DownloadRequest request, long current, long total, DownloadProgressInfo info)
	{
	}

	/**
	 * Returns true only when a download was started, in which case the caller must wait for the
	 * download callbacks. A file that already exists with non-zero length is used at once; a
	 * zero-length file is downloaded again.
	 */
	private boolean downloadBgMusic(DownloadCallback listener)
	{
		boolean download = false;
		if (bgMusic != null && StringUtils.isNotEmpty(bgMusic.audio_url))
		{
			String bgMusicFilename = BgMusicFragment.buildFileName(bgMusic.music_name, bgMusic.audio_url);
			String bgMusicPath = GlobalConfig.getInstance().getMusicDir();
			File bgMusicFile = new File(bgMusicPath + bgMusicFilename);
			if (!bgMusicFile.exists() || bgMusicFile.length() <= 0)
			{
				cancelBgMusicDownload();
				bgMusicDownload = new FileDownloadRequest(bgMusic.music_id,bgMusic.audio_url, bgMusicFilename, bgMusicPath);
				DownloadManager.getInstance().start(this, bgMusicDownload, listener, null);
				download = true;
			}
			else
			{
				bgMusic.mFilePath = bgMusicPath + bgMusicFilename;
				playInfo.mBgMusic_path = bgMusic.mFilePath;
			}
		}
		return download;
	}

	private void cancelBgMusicDownload()
	{
		if (bgMusicDownload != null)
		{
			DownloadManager.getInstance().cancel(bgMusicDownload);
			bgMusicDownload = null;
		}
	} 

	/**
	 * Clipboard text replaces the whole content, and the cursor goes to the end.
	 */
	@Override
	public void onClipboardSelected(String text)
	{
		contentEdit.setText(text);
		contentEdit.setSelection(contentEdit.getText().length());
	}

	@Override
	public void onSampleSelected()
	{
		openTextSampleSelect();
	}

	@Override
	public void onKeyboardSelected()
	{
	}

	/**
	 * The name from the export dialog becomes the order name for requestPayOrder, then synthesis
	 * or reuse starts.
	 */
	@Override
	public void onNameSubmitted(String text)
	{
		EventTracker.reportEvent(CreateWorkActivity.this, "005003_01");

		orderName = text;
		startSynth();
	}

	private void cancelPriceRequest()
	{
		if (priceRequest != null)
		{
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	/**
	 * A local-engine preview is stopped and a cloud one only paused before the pay page opens.
	 * This needs worksAddResult and speaker set; the output path is named after temp_works_id, and
	 * the recent-music cache is updated after launch.
	 */
	private void openPayOrder(Pay_order_genResult result)
	{ 
		if (isLocalEngine(synthInfo))
		{
			stopPlayer();
		}
		else
		{
			pausePlayer();
		}
		Intent intent = new Intent(this, PayOrderActivity.class);
		intent.putExtra("payorder", result);
		intent.putExtra("sampleid", sampleId);
		intent.putExtra("samplename", sampleName);
		if(prog!=null){
			intent.putExtra("prog",prog);
		}
		intent.putExtra("pre_login", preLoggedIn ? "1" :"0");
		intent.putExtra("fromtype", fromType);
		intent.putExtra("workid", worksAddResult.temp_works_id);

		if(speaker.labels!=null&&!speaker.labels.isEmpty()){
			intent.putExtra("speakerlabel", speaker.labels.get(0));
		}
		
		intent.putExtra("price",priceCache.get(speaker.speaker_no));
		synthInfo.cacheOutPutPath = GlobalConfig.getInstance().getCacheDir() + worksAddResult.temp_works_id + ".mp3";
		intent.putExtra("synthinfo", synthInfo);
		startWithAnim(intent, REQUEST_PAY, R.anim.push_left_in, R.anim.push_right_out);
		updateBgMusicCache();
	}

	/**
	 * Clears the previous submission before sending so a failed request leaves nothing to reuse,
	 * and turns every p-tag into a dd-tag on the list items.
	 */
	private void startSynthRequest(ArrayList<SynthInfo> synthInfos)
	{
		cancelSynthRequest();
		resetSynthState();
		for(SynthInfo info : synthInfos)
		{
			info.speaking_text = restorePauseTags(info.speaking_text);
		}
		synthRequest = new WorksSynthAddRequest(this, synthInfos, textType, DeviceInfo.getInstance().getUuid(), sampleId);
		synthRequest.setResponseListener(this);
		synthRequest.send(this);
		showLoadingDialog(-1, false, 0);
	}

	/**
	 * Code 10 marks the audit loading dialog; cancelling it also cancels the audit request.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		int requestCode = ((LoadingDialog) dialog).getRequestCode();
		switch (requestCode)
		{
			case 10:
			{
				if (dialogHelper != null)
					dialogHelper.cancelRequest();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * OPENING and PREPARE count as playing, so pausing and restarting also cover audio that has
	 * not started yet.
	 */
	private boolean isPlaying()
	{
		boolean result = false;
		PlayerService playerService = PlayerHelper.getPlayerService();
		if (playerService != null && currentPlayer != null
				&& currentPlayer.isSameAs(playerService.getCurrentItem()))
		{
			PlayState playState = playerService.getState();
			result = playState == PlayState.OPENING
					|| playState == PlayState.PLAYING
					|| playState == PlayState.PREPARE;
		}
		return result;
	}
	private boolean isPaused()
	{
		PlayerService playerService = PlayerHelper.getPlayerService();
		return playerService != null
				&& currentPlayer != null
				&& currentPlayer.isSameAs(playerService
						.getCurrentItem())
				&& playerService.getState() == PlayState.PAUSED;
	}
	/**
	 * Acts only when the service's current item is this screen's, so audio started elsewhere is
	 * left alone.
	 */
	private void stopPlayer()
	{
		PlayerService playerService = PlayerHelper
				.getPlayerService();
		if (playerService != null
				&& currentPlayer != null
				&& currentPlayer.isSameAs(playerService
						.getCurrentItem()))
		{
			PlayState currentPlayState = playerService
					.getState();
			if (currentPlayState == PlayState.OPENING
					|| currentPlayState == PlayState.PLAYING
					|| currentPlayState == PlayState.PREPARE
					|| currentPlayState == PlayState.PAUSED)
			{
				playerService.stop();
			}
		}
	}
	/**
	 * An item still opening or preparing is stopped, because only a PLAYING item is paused here.
	 */
	private void pausePlayer()
	{
		PlayerService playerService = PlayerHelper.getPlayerService();
		if (playerService != null && currentPlayer != null
				&& currentPlayer.isSameAs(playerService.getCurrentItem()))
		{
			PlayState currentPlayState = playerService.getState();
			if (currentPlayState == PlayState.OPENING
					|| currentPlayState == PlayState.PREPARE)
			{
				playerService.stop();
			}
			else if (currentPlayState == PlayState.PLAYING)
			{
				playerService.pause();
			}
		}
	}
	private void unregisterStateReceiver()
	{
		if (playStateReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
		}
	}
	/**
	 * The event is reported on every back tap. The dialog appears only when the text is non-empty
	 * and differs from initialText; confirming saves the raw text, with display tags, as a draft
	 * together with speaker, music and rate, and then finishes. A true return tells onClick not to
	 * finish itself.
	 */
	private boolean showExitDialog()
	{
		EventTracker.reportEvent(CreateWorkActivity.this, "005001_01");
		
		final String text = contentEdit.getText().toString();
		if (StringUtils.isNotEmpty(text) && !text.equals(initialText))
		{
			ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.exit_create_tips), null, "确认", "暂不退出", false);
			dlg.setListener(new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					SynthInfo info = new SynthInfo();
					info.speaking_text = text;
					AppCache.saveDraft(new CreateDraft(speaker, bgMusic, info, speechRate));
					stopPlayer();
					finish();
				}
				@Override
				public void onCancel()
				{
				}
			});
			dlg.show();
			return true;
		}
		return false;
	}

	private void onForceComplete()
	{
	}

	/**
	 * Binds views and listeners. The length filter caps content at 20000 by countLength, and the
	 * seek bar's maximum of 100 makes its progress a percentage.
	 */
	private void initViews()
	{
		rootLayout = (ResizeLayout) findViewById(R.id.rootview);
		rootLayout.setOnSizeChangedListener(this);

		titleLayout = findViewById(R.id.title_layout);
		goBackButton = (ImageView) findViewById(R.id.go_back);
		goBackButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		rightActionText = (TextView) findViewById(R.id.right_tv);
		rightActionText.setOnClickListener(this);
		rightActionText.setText(R.string.create_help);

		rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
		rightNavIcon.setVisibility(View.GONE);
		rightNavIcon.setOnClickListener(this);

		editLayout = findViewById(R.id.edit_layout);
		contentEdit = (EditText) findViewById(R.id.edittext);
		textCounter = (TextView) findViewById(R.id.text_counter);
		operateLayout = findViewById(R.id.operate_layout);
		ttsMenu = findViewById(R.id.tts_menu);
		editMenu = findViewById(R.id.edit_menu);
		editTips = findViewById(R.id.edit_tips);
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		progressBar.setMax(100);
		progressBar.setOnSeekBarChangeListener(this);
		speedName = (TextView) findViewById(R.id.speed_name);
		speedLayout = findViewById(R.id.speed);
		speedLayout.setOnClickListener(this);
		playButton = (ImageView) findViewById(R.id.play_btn);
		anchorLayout = findViewById(R.id.anchor);
		anchorHeader = (SimpleDraweeView) findViewById(R.id.anchor_header);
		anchorName = (TextView) findViewById(R.id.anchor_name);
		bgMusicLayout = findViewById(R.id.bgmusic);
		bgMusicImage = (ImageView) findViewById(R.id.bgmusic_img);
		bgMusicName = (TextView) findViewById(R.id.bgmusic_name);
		anchorLayout.setOnClickListener(this);
		bgMusicLayout.setOnClickListener(this);
		labelText = (TextView) findViewById(R.id.label);
		halfSecondButton = (TextView) findViewById(R.id.half_secd);
		oneSecondButton = (TextView) findViewById(R.id.secd);
		twoSecondButton = (TextView) findViewById(R.id.two_secd);
		halfSecondButton.setOnClickListener(this);
		oneSecondButton.setOnClickListener(this);
		twoSecondButton.setOnClickListener(this);
		countLayout = findViewById(R.id.count_layout);

		TextLengthFilter filter = new TextLengthFilter(contentEdit, this, 3, 20000);
		filter.setToastEnabled(false);
		filter.setLengthCounter(this);
		contentEdit.setFilters(new InputFilter[] { filter });
		contentEdit.addTextChangedListener(this);
		outputButton = findViewById(R.id.btn_output);
		outputButton.setOnClickListener(this);
		playView = findViewById(R.id.playview);
		playView.setOnClickListener(this);
		playStateText = (TextView) findViewById(R.id.txt_play_state);
		loadingView = findViewById(R.id.loadingview_playwait);
		seekBarLayout = findViewById(R.id.rl_seekbar);
		cutButton = findViewById(R.id.cut);
		cutButton.setOnClickListener(this);
		sampleButton = findViewById(R.id.sample);
		sampleButton.setOnClickListener(this);
		sampleTextView = findViewById(R.id.tv_sample);
		sampleTextView.setOnClickListener(this);
		
		createTipView = findViewById(R.id.iv_create_tip);
		// The tip shows until tapped (hideCreateTip) or for AUDIOTIP_HIDE_TIME at most.
		if(PrefsUtils.getPrefs(this, "audio_create_tip").getBoolean("key_audiocreate_tip", true))
		{
			createTipView.setVisibility(View.VISIBLE);
			createTipView.setOnClickListener(this);
			if(handler!=null)
				handler.sendEmptyMessageDelayed(MSG_HIDE_CREATE_TIP, AUDIOTIP_HIDE_TIME);
		}
		else
		{
			createTipView.setVisibility(View.GONE);
		}
		
		cutTextView  = (TextView)findViewById(R.id.tv_cut);
		cutTextView.setOnClickListener(this);
		cutLayout = findViewById(R.id.ll_cut);
		cutMenuLayout = findViewById(R.id.ll_cut_menu);
	}

	/**
	 * Besides the name and image, refreshSpeedConfig resets speechRate; callers that must keep a
	 * rate set it again afterwards.
	 */
	private void refreshSpeaker()
	{ 
		if (speaker != null)
		{
			anchorName.setText(speaker.speaker_name);
			if(StringUtils.isNotEmpty(speaker.img_url)){	 
				ImageLoader.load(anchorHeader,speaker.img_url);
			}
			refreshSpeedConfig();
		}
	}
	private void refreshBgMusic()
	{
		if (bgMusic != null)
			bgMusicName.setText(bgMusic.music_name);
		else
			bgMusicName.setText(R.string.bgmusic_default_name);
	}
	/**
	 * Fills text, speaker, price label and music name from the current fields.
	 */
	private void refreshViews()
	{
		fillText();
		refreshSpeaker();
		refreshPrice();
		refreshBgMusic();
	}
	private void fillText()
	{
		if (synthInfo != null && StringUtils.isNotEmpty(synthInfo.speaking_text))
		{
			contentEdit.setText(synthInfo.speaking_text);
			contentEdit.setSelection(synthInfo.speaking_text.length());
		}
	}
	private GradientBackgroundFactory labelHolder;
	/**
	 * Hides the label until a price is known, then uses the cached list or requests one for the
	 * speaker, with onPriceResult filling the cache.
	 */
	private void refreshPrice()
	{
		labelText.setVisibility(View.GONE);
		if (speaker != null)
		{
			Speaker_price_listResult result = priceCache.get(speaker.speaker_no);
			if (result != null && result.size() > 0)
			{
				updateLabel(result);
			}
			else
			{
				cancelPriceRequest();
				priceRequest = new SpeakerPriceListRequest(this, speaker.speaker_no, 20, 0);
				priceRequest.setResponseListener(this);
				priceRequest.send(this);
			}
		}
	}
	/**
	 * sampleId and sampleName are reported as template fields for fromType 1 and as work fields
	 * for fromType 3.
	 */
	private void logEnterEvent()
	{
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("sour",String.valueOf(fromType));
		if(prog!=null){
			keyValues.put("c_id", prog.prog_id);
			keyValues.put("c_n", prog.prog_name);
		}
		if(1==fromType){		
			keyValues.put("au_tp_id", sampleId);
			keyValues.put("au_tp_n", sampleName);
		}else if(3==fromType){
			keyValues.put("au_w_id", sampleId);
			keyValues.put("au_w_n", sampleName);
		}
		EventTracker.reportEventWithParams(CreateWorkActivity.this, "005000_06", keyValues);
	}

	/**
	 * Listens through LocalBroadcastManager, so only broadcasts sent inside this app process
	 * arrive.
	 */
	private void registerStateReceiver()
	{
		playStateReceiver = new PlayStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver, filter);
	}

	/**
	 * Order matters. Views exist before any field is read, an extras speaker is replaced by the
	 * full cached anchor or else queried in reload mode, deep-link params apply only when extras
	 * gave none, and initialText is saved for the exit check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_layout);
		initViews();
		Intent intent = getIntent();
		synthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
		speaker = (Speaker) intent.getSerializableExtra("anchor");
		if (speaker != null)
		{
			boolean find = false;
			SpeakersQryByCategResult result = AppCache.getVirtualAnchors();
			if (result != null && result.size() > 0)
			{
				for (int i = 0; i < result.size(); i++)
				{
					if (StringUtils.isNotEmpty(speaker.speaker_no) && speaker.speaker_no.equals(result.speakers.get(i).speaker_no))
					{
						speaker = result.speakers.get(i);
						find = true;
						break;
					}
				}
			}
			if (!find)
			{
				loadSpeakerInfo(true);
			}
		}
		bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
		speechRate = intent.getIntExtra("rate", 0);
		sampleId = intent.getStringExtra("sampleid");
		sampleName = intent.getStringExtra("samplename");
		prog = (Prog) intent.getSerializableExtra("prog");
		Speaker_price_listResult result = (Speaker_price_listResult) intent.getSerializableExtra("price");
		if (result != null && result.size() > 0 && speaker != null)
			priceCache.put(speaker.speaker_no, result);
		fromType =intent.getIntExtra("fromtype",0);
		readIntentParams();
		initialSpeaker = speaker;
		if (synthInfo != null)
			initialText = synthInfo.speaking_text;
		refreshViews();
		// The rate is applied again because refreshViews just reset speechRate through
		// refreshSpeedConfig.
		if (intent.getIntExtra("rate", 0) != 0)
			speechRate = intent.getIntExtra("rate", 0);
		registerStateReceiver();
		checkDraft();
		audioHint = getResources().getString(R.string.create_audio_work_hint);
		logEnterEvent();
	}

}
