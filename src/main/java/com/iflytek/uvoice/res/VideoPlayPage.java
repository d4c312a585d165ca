/*
 * Drives the video header of a detail page: it inflates the player layout, owns one
 * MediaPlayerWrapper, and turns its callbacks and states into views for loading, cover, controls
 * and errors. playVideo or playUrl builds a fresh player and a one-second Timer whose task posts
 * to progressHandler, and startPlayback waits for surfaceCreated through the pendingStart flag
 * before preparing the source. Timer id 1001 gives preparation 20 seconds before onTimeout resets
 * the player, and timer id 1002 hides the controls 5 seconds after they are shown. Lifecycle hooks
 * pause on leave, hold a screen wake lock while resumed and free player, surface and receiver on
 * destroy or back; subclasses supply onPlayRequested and may override the share and play/pause
 * hooks.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.player.MediaPlayerWrapper;
import com.iflytek.uvoice.player.PlayerCallback;

import java.util.Timer;
import java.util.TimerTask;

// 视频播放控制基类,派生类只需要调用function,及实现回调方法，可以把基类理解为外观类
public abstract class VideoPlayPage extends BaseUiController implements SurfaceHolder.Callback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlayerCallback {
    /**
     * Message id posted by ProgressTimerTask; handleMessage does not check msg.what, so any
     * message to progressHandler refreshes the progress.
     */
    static final private int PROGRESS_CHANGED = 0;

    /**
     * Replaced by playVideo and playUrl, and cancelled and set to null by releasePlayer.
     */
    private Timer timer = new Timer();
    /**
     * Set by playVideo or playUrl and used as the source for prepareSource; a second call with an
     * equal URL is rejected.
     */
    protected String videoUrl;
    /**
     * Stays null until playVideo or playUrl runs and goes back to null in releasePlayer, so every
     * use checks for null.
     */
    private MediaPlayerWrapper videoPlayer;
    private View rootView;
    private View playLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    // 默认显示大图的布局
    private View playVideoLayout;
    private SimpleDraweeView coverImage;
    private View playVideoView;
    private View networkErrorView;
    private View loadingView;
    private View controlLayout;
    private ImageView playButton;
    private ImageView fullScreenButton;
    private SeekBar progressBar;
    private TextView timeView;
    private View descLayout;
    private boolean isFullScreen = false;
    private ScreenReceiver screenReceiver;
    /**
     * Set when startPlayback is called before the surface exists; surfaceCreated clears it and
     * starts playback.
     */
    private boolean pendingStart = false;
    protected TextView priceView;
    //原价格显示
    protected TextView originalPriceView;
    protected View shareView;
    protected TextView useTimesView;
    /**
     * Filled from a frame extracted by loadCoverImage; while videoHeight is 0, adjustSurfaceSize
     * does nothing.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set in surfaceCreated; startPlayback defers to pendingStart while it is false.
     */
    private boolean surfaceReady = false;

    /**
     * Replaced together with timer, since a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask progressTask = new ProgressTimerTask();
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        // Runs on the handler's thread and computes the remaining time as duration minus position
        // and the bar as a share of its max; for example duration 200000 ms, position 50000 ms and
        // max 100 give progress 25 and the text "02:30".
        public void handleMessage(android.os.Message msg) {
            if (null == videoPlayer) {
                return;
            }
            if (videoPlayer.isPlaying()) {
                if (timeView != null) {
                    int currentPosition = videoPlayer.getCurrentPosition();
                    int duration = videoPlayer.getDuration();
                    timeView.setText(formatTime(duration - currentPosition));
                    if (duration > 0) {
                        long p = currentPosition * progressBar.getMax() / duration;
                        progressBar.setProgress((int) p);
                        // Keeps the last known duration so onCompletion and onStopTrackingTouch
                        // can show a time without asking the player.
                        VideoPlayPage.this.duration = duration;
                    }
                }
            }
        }
    };

    /**
     * Portrait size of the play area; screenHeight is 5/9 of the width, so a width of 1080 gives
     * 600.
     */
    private int screenWidth;
    private int screenHeight;
    private PowerManager powerManager = null;
    /**
     * Created in acquireWakeLock and cleared in releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Called from onResume2 to keep the screen bright while the page is shown; with reference
     * counting turned off, one release drops the lock no matter how many times acquire ran.
     */
    private void acquireWakeLock() {
        if (null == activity) {
            return;
        }

        powerManager = (PowerManager) (activity.getSystemService(Context.POWER_SERVICE));
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "CreateAcitivty");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    /**
     * Called from onPause2; the fields are cleared so the next resume builds a new lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            powerManager = null;
            wakeLock = null;
        }
    }

    public VideoPlayPage(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    /**
     * Runs on the Timer's own thread once a second and only posts a message, so the view updates
     * happen in progressHandler.
     */
    private class ProgressTimerTask extends TimerTask {
        public void run() {
            if (null == videoPlayer) {
                return;
            }
            if (videoPlayer.isPlaying()) {
                // 只有播放的同时用户没有拖动进度条，更新进度条
                if (progressBar != null && !progressBar.isPressed()) {
                    progressHandler.sendEmptyMessage(PROGRESS_CHANGED);
                }
            }
        }
    }

    /**
     * Pauses playback when the screen turns off; screen-on does nothing.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
            }
        }
    }

    /**
     * Called from markActive; the null check keeps the receiver from being registered twice.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            activity.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Clearing the field lets a later markActive register again.
     */
    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            activity.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Shared by onDestroy2 and onBackPressed: pauses the audio service, unregisters the receiver,
     * releases the surface on API 14 and up, then stops the timer and releases the player.
     */
    private void releaseAll() {
        pausePlayerService();

        unregisterScreenReceiver();

        if (null != surfaceView && Build.VERSION.SDK_INT >= 14) {
            surfaceView.getHolder().getSurface().release();
        }

        releasePlayer();
    }

    /**
     * Prepares videoUrl on the existing player, shows the loading view and arms the 20-second
     * timeout; without a ready surface it only records pendingStart, and any exception is reported
     * through notifyActivity.
     */
    private void startPlayback() {
        try {
            // Surface 还没准备好的时候延迟播放
            if (!surfaceReady) {
                pendingStart = true;
                return;
            }
            if (videoPlayer != null) {
                videoPlayer.prepareSource(videoUrl);
                if (playVideoLayout != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    playVideoLayout.setVisibility(View.GONE);
                }
                // 启动一个定时器,如果在指定时间没有开始播放,需要通知用户当前网络状况不佳
                startTimer(1001, 20000);
                videoPlayer.setDisplay(surfaceHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyActivity(R.string.video_play_error);
        }
    }

    /**
     * Shows the play icon and the cover layout and hides the network error tip; the views are not
     * null-checked, so inflateView must have run.
     */
    private void resetToStartState() {
        playButton.setImageResource(R.drawable.kuring_detail_video_play_start);
        playVideoLayout.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
    }

    /**
     * Keeps the video's aspect ratio by fixing the height and deriving the width: a 1280x720 video
     * in a 600-pixel portrait area gets 600*1280/720 = 1066 pixels, with integer division dropping
     * the fraction.
     */
    private void adjustSurfaceSize() {
        if (videoHeight > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            if (isFullScreen) {
                params.height = ScreenUtils.getScreenHeight(context);
                // In full screen the height is the full screen height reported by ScreenUtils.
                params.width = params.height * videoWidth / videoHeight;
            } else {
                // 竖屏时使用播放区域的高度
                params.height = screenHeight;
                params.width = params.height * videoWidth / videoHeight;
            }
        }
    }

    /**
     * A null bitmap leaves the stored size unchanged.
     */
    private void updateVideoSize(Bitmap bitmap) {
        if (bitmap != null) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();

            // 按视频比例调整显示大小
            adjustSurfaceSize();
        }
    }

    /**
     * Pulls one frame from the URL on a new thread and uses only its width and height for sizing;
     * an empty URL starts no thread.
     */
    private void loadCoverImage(final String url) {
        if (StringUtils.isNotEmpty(url)) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = MediaPlayerWrapper.extractFrame(url);
                    if (bitmap != null) {
                        updateVideoSize(bitmap);
                    }
                }
            };
            new Thread(run).start();
        }
    }

    /**
     * Formats milliseconds as mm:ss, rounding to the nearest second; 0 gives "00:00", 89600 gives
     * "01:30", 59700 rounds up to 60 seconds and becomes "01:00", and 300 would round to zero but
     * is shown as "00:01" so a nonzero time never reads as empty.
     */
    public static String formatTime(int millisecond) {
        String timeStr = null;

        if (millisecond == 0) {
            timeStr = "00:00";
            return timeStr;
        }

        int minute;
        int second;

        float s = millisecond / 1000.0f;
        minute = (int) (s / 60.0f);
        // p is the seconds within the minute with the fraction kept, so p % 1 below decides the
        // rounding.
        float p = s % 60;

        float seconds = p % 1;
        if (seconds < 0.5) {
            second = (int) p;
        } else {
            second = (int) p + 1;
        }

        if (second == 0 && minute == 0) {
            second = 1;
        } else if (second == 60) {
            minute = minute + 1;
            second = 0;
        }

        String minuteStr = String.valueOf(minute);
        // Minutes are padded to two digits only; 100 minutes or more print all their digits.
        if (minute < 10) {
            minuteStr = "0" + minute;
        }

        String secondStr = String.valueOf(second);
        if (second < 10) {
            if (secondStr.length() == 1) {
                secondStr = "0" + second;
            }
        }

        timeStr = minuteStr + ":" + secondStr;

        return timeStr;
    }

    private void onScreenOn() {

    }

    /**
     * Pausing and cancelling timeout 1001 keep a screen-off from being reported as a network
     * timeout later.
     */
    private void onScreenOff() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            resetToStartState();
            cancelTimer(1001);
        }
    }

    // 点击播放前先停止正在播放的音频
    protected final void pausePlayerService() {
        // Also called from releaseAll, onPrepared and onPlayClicked, so audio from the shared
        // player service never plays over the video.
        PlayerService playerServie = PlayerHelper.getPlayerService();
        if (null != playerServie) {
            playerServie.pause();
        }
    }

    // 同步播放器当前状态到界面
    protected void syncPlayerState() {
        // Only player states 4 and 2 change anything here; in state 4 the player is paused, in
        // state 2 the loading view is hidden, and both end with the start layout.
        if (videoPlayer != null) {
            int state = videoPlayer.getState();
            if (state == 4) {
                videoPlayer.pause();
                resetToStartState();
            } else if (state == 2) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                resetToStartState();
            }
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when no player exists.
        return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Must run before any other method that touches the views; it registers this object as the
     * surface callback and as click and seek listener, and sizes the play area to full width by
     * 5/9 height.
     */
    public View inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.video_play_header_layout, null);

        playLayout = rootView.findViewById(R.id.play_layout);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceView.setOnClickListener(this);
        surfaceView.setBackgroundResource(R.drawable.transparent_background);
        // 默认显示大图的布局
        playVideoLayout = rootView.findViewById(R.id.play_video_layout);
        playVideoView = rootView.findViewById(R.id.play_video);
        playVideoView.setOnClickListener(this);
        networkErrorView = rootView.findViewById(R.id.network_error_tip);
        loadingView = rootView.findViewById(R.id.loading);
        controlLayout = rootView.findViewById(R.id.video_control_progress_layout);
        playButton = (ImageView) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(this);
        progressBar = (SeekBar) rootView.findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(this);
        timeView = (TextView) rootView.findViewById(R.id.time_tv);
        coverImage = (SimpleDraweeView) rootView.findViewById(R.id.video_pic);

        screenWidth = ScreenUtils.getScreenWidth(activity);
        // 播放区域高度为宽度的5/9
        screenHeight = screenWidth * 5 / 9;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        playLayout.setLayoutParams(layoutParams);
        descLayout = rootView.findViewById(R.id.desc_layout);

        priceView = (TextView) rootView.findViewById(R.id.price);
        originalPriceView = (TextView) rootView.findViewById(R.id.tv_souce_price);
        //原价格显示效果中间有一条线
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        shareView = rootView.findViewById(R.id.share);
        useTimesView = (TextView) rootView.findViewById(R.id.usetimes);
        shareView.setOnClickListener(this);
        return rootView;
    }

    /**
     * Landscape makes the play area full screen, hides the status bar and sets isFullScreen; any
     * other orientation restores the portrait size and flags, and both branches resize the
     * surface.
     */
    public void applyOrientation(Configuration newConfig) {
        if (null != surfaceView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = ScreenUtils.getScreenWidth(context);
                layoutParams.height = ScreenUtils.getScreenHeight(context);
                isFullScreen = true;
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.drawable.btn_exit_full_screen);
                }

                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(lp);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                isFullScreen = false;
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.drawable.btn_kuring_detail_full_screen);
                }

                WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
                attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attr);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            playLayout.setLayoutParams(layoutParams);
            // 切屏需要更新视频大小
            adjustSurfaceSize();
        }
    }

    /**
     * A null bitmap leaves the current cover in place.
     */
    public void showCover(Bitmap bitmap) {
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PlayerService playerServie = PlayerHelper.getPlayerService();
        if (null != playerServie) {
            PlayState playState = playerServie.getPlayState();
            // playerServie正在播放的时候不播放视频
            if (playState == PlayState.PREPARE || playState == PlayState.OPENING || playState == PlayState.PLAYING) {
                return;
            }
        }
        if (videoPlayer != null) {
            // 结束掉正在播放的音频
            pausePlayerService();
            videoPlayer.start();
            playVideoLayout.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
            loadingView.setVisibility(View.GONE);
            // 隐藏封面
            uiHandler.sendEmptyMessageDelayed(DELAY_HIDE_COVER_MSG_ID, 300);
            // 视频开始播放5秒后，隐藏控制区域图标
            cancelTimer(1001);
            cancelTimer(1002);
            startTimer(1002, 5000);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent is written as is, so it matches the primary progress only when the bar's max
        // is 100.
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * Message ids sent through uiHandler and handled in onTimerMessage.
     */
    static final private int START_TO_PLAY_VIDEO = 1503;
    static final private int DELAY_HIDE_COVER_MSG_ID = 1504;

    @Override
    protected void onTimerMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case DELAY_HIDE_COVER_MSG_ID:
                coverImage.setVisibility(View.GONE);
                break;
            case START_TO_PLAY_VIDEO:
                startPlayback();
                break;
            default:
                break;
        }
    }

    protected void hideDescLayout() {
        descLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int timerId) {
        // 视频播放超时
        if (timerId == 1001) {
            if (videoPlayer != null) {
                videoPlayer.reset();
                if (playVideoLayout != null) {
                    controlLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    playVideoLayout.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                }
                showToast(R.string.video_play_timeout, "KuRingDetailFragment::9");
            }
        } else if (timerId == 1002) {
            if (controlLayout != null) {
                controlLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        // In full screen, back requests portrait and is consumed; the layout itself changes when
        // applyOrientation receives the new configuration.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        return super.onBackKeyDown(keyCode, event);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        resetToStartState();
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            if (networkErrorView != null) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            showToast(R.string.video_play_error, "KuRingDetailFragment::2");
        }

        controlLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // 出错,无需计时
        cancelTimer(1001);
        return false;
    }

    /**
     * Returns false for an empty URL or the URL already set, so a repeated tap does nothing;
     * otherwise it replaces the player, restarts the progress timer, and with isAutoPlay starts
     * playback after 500 ms.
     */
    public boolean playVideo(String url, boolean isAutoPlay) {
        boolean bSuccess = false;
        if (StringUtils.isEmpty(url) || (videoUrl != null && videoUrl.equals(url))) {
            return bSuccess;
        }
        bSuccess = true;
        // 防止多次点击
        videoUrl = url;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        videoPlayer = new MediaPlayerWrapper();
        videoPlayer.setCallback(this);
        if (timer != null) {
            timer.cancel();
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new ProgressTimerTask();
        timer = new Timer();
        // 定时刷新播放进度条
        timer.schedule(progressTask, 0, 1000);
        // 延迟500ms启动播放
        if (isAutoPlay) {
            uiHandler.sendEmptyMessageDelayed(START_TO_PLAY_VIDEO, 500);
        }

        return bSuccess;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        resetToStartState();
        controlLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        timeView.setText(formatTime(duration));
    }

    @Override
    public void onPause2() {
        super.onPause2();
        if (videoPlayer != null) {
            // 退出播放页面的时候,取消播放超时计时器
            cancelTimer(1001);
            videoPlayer.pause();
            videoPlayer.setCallback(null);
        }

        resetToStartState();
        if (loadingView != null) {
            controlLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        releaseWakeLock();
    }

    /**
     * 直接播放url
     */
    public boolean playUrl(String url) {
        boolean bSuccess = false;
        if (StringUtils.isEmpty(url) || (videoUrl != null && videoUrl.equals(url))) {
            return bSuccess;
        }
        bSuccess = true;
        // 防止多次点击
        videoUrl = url;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        videoPlayer = new MediaPlayerWrapper();
        videoPlayer.setCallback(this);
        if (timer != null) {
            timer.cancel();
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new ProgressTimerTask();
        timer = new Timer();
        // 定时刷新播放进度条
        timer.schedule(progressTask, 0, 1000);

        uiHandler.sendEmptyMessageDelayed(START_TO_PLAY_VIDEO, 500);
        loadCoverImage(videoUrl);

        return bSuccess;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Reattaches the callback that onPause2 removed.
        if (videoPlayer != null && videoPlayer.getCallback() == null) {
            videoPlayer.setCallback(this);
        }
        acquireWakeLock();
    }

    /**
     * An empty URL leaves the cover unchanged.
     */
    public void displayCover(String coverUrl) {
        if (StringUtils.isNotEmpty(coverUrl)) {
            ImageLoader.display(coverImage, coverUrl);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        releaseAll();
    }

    @Override
    protected boolean onBackPressed() {
        // Releases player and receiver before the base class handles back.
        releaseAll();
        return super.onBackPressed();
    }

    /**
     * Called when the share view is clicked; the base version does nothing.
     */
    public void onShareClicked() {
        // should be overridden.
    }

    @Override
    public void onClick(View view) {
        if (playButton == view || playVideoView == view) {
            onPlayClicked();
        } else if (view == fullScreenButton) {
            // 全屏
            if (isFullScreen) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (view == surfaceView) {
            // 点击播放区域的时候呼出控制视图
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
                cancelTimer(1002);
                startTimer(1002, 5000);
            }
        } else if (view == shareView) {
            onShareClicked();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if the conversion throws.
     */
    private int getSdkVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        if (surface == null) {
            return;
        }
        boolean sdkVersionBad = getSdkVersion() < 14;
        boolean isValid = surface.isValid();

        if (isValid || sdkVersionBad) {
            surfaceReady = true;
            if (videoPlayer != null) {
                videoPlayer.setDisplay(holder);
                // 取消隐藏控制视图的计时,显示控制视图
                cancelTimer(1002);
                if (controlLayout != null) {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }

            if (pendingStart) {
                pendingStart = false;
                startPlayback();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            resetToStartState();
            cancelTimer(1001);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (videoPlayer != null) {
            int state = videoPlayer.getState();
            if (state == 5 || state == 4 || state == 7) {
                seekPosition = videoPlayer.getDuration() * progress / seekBar.getMax();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (videoPlayer != null) {
            int state = videoPlayer.getState();
            if (state == 5 || state == 4 || state == 7) {
                videoPlayer.seekTo(seekPosition);
                if (timeView != null) {
                    timeView.setText(formatTime(duration - videoPlayer.getCurrentPosition()));
                }
            }
        }
    }

    // 播放器还未创建时由派生类发起播放
    public abstract void onPlayRequested();

    /**
     * Returns 0 when no player exists.
     */
    protected int getPlayerState() {
        return videoPlayer != null ? videoPlayer.getState() : 0;
    }

    /**
     * Without a player it hands the request to the subclass; otherwise states 8, 1 and 6 prepare
     * the source with the 20-second timeout, state 4 pauses, states 5, 7 and 3 resume with a fresh
     * 5-second hide, and state 2 only shows the loading view.
     */
    public void onPlayClicked() {
        if (videoPlayer == null) {
            // 没有可用的player,需要重新开始一个新的player
            onPlayRequested();
            return;
        }
        // 结束掉正在播放的音频
        pausePlayerService();
        int state = videoPlayer.getState();
        if (state == 8 || state == 1 || state == 6) {
            videoPlayer.prepareSource(videoUrl);
            if (playVideoLayout != null) {
                loadingView.setVisibility(View.VISIBLE);
                playVideoLayout.setVisibility(View.GONE);
            }
            // 启动一个定时器,如果在指定时间没有开始播放,需要通知用户当前网络状况不佳
            startTimer(1001, 20000);
            onVideoPlay();
        } else if (state == 4) {
            videoPlayer.pause();
            resetToStartState();
            onVideoPause();
        } else if (state == 5 || state == 7 || state == 3) {
            videoPlayer.start();
            if (playVideoLayout != null) {
                playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
                playVideoLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
            // 取消原来的隐藏计时器,重新发起5秒隐藏
            cancelTimer(1002);
            startTimer(1002, 5000);
            onVideoPlay();
        } else if (state == 2) {
            if (playVideoLayout != null) {
                loadingView.setVisibility(View.VISIBLE);
                playVideoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook called after onPlayClicked starts or prepares playback; empty by default.
     */
    public void onVideoPlay() {

    }

    /**
     * Hook called after onPlayClicked pauses; empty by default.
     */
    public void onVideoPause() {

    }

    /**
     * Stops the progress timer and its task and releases the player; playVideo or playUrl must run
     * again before playback.
     */
    public void releasePlayer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Target in milliseconds computed by onProgressChanged and used by onStopTrackingTouch.
     */
    private int seekPosition;
    /**
     * Last duration reported while playing, written by progressHandler.
     */
    private int duration;

    @Override
    protected void markActive() {
        super.markActive();
        registerScreenReceiver();
    }
}
