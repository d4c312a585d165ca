/*
 * Ties a fragment's sample playback to the shared PlayerService and turns the player's local
 * broadcasts into overridable hooks. The receiver is registered in onCreate and unregistered in
 * onDestroy, which also stops any playback this fragment started. playAudio either toggles the
 * item it last started or starts a new one. Broadcasts that concern any item other than
 * currentMedia are delivered as completion, so subclasses reset their UI when other audio takes
 * over.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.helper.PlayerHelper;

public abstract class BaseBusinessFragment extends BaseFragment {
    /**
     * Together with currentMedia, playIndex and playSource decide whether the next playAudio call
     * toggles the current item or starts a new one.
     */
    protected int playIndex;
    protected int playSource;
    /**
     * The item this fragment last handed to the service; compared with the service's current item
     * by identity, not by URL.
     */
    protected PlayableItem currentMedia;
    private PlaybackReceiver receiver;

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process through the same
     * manager arrive here.
     */
    private void registerPlaybackReceiver() {
        receiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.iflytek.woting.phone");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    private void unregisterPlaybackReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    /**
     * @param url 资源链接地址
     * @param playSource 来源
     * @param playIndex 播放序号
     * @return 结果码
     */
    protected int playAudio(String url, int playSource, int playIndex) {
        int result = -1;
        if (!StringUtils.isEmpty(url)) {
            PlayerService service = PlayerHelper.getPlayerService();
            if (service != null) {
                PlayState state = service.getState();
                PlayableItem item = service.getCurrentItem();
                if (item == currentMedia && playSource == this.playSource && playIndex == this.playIndex) {
                    if (state == PlayState.OPENING || state == PlayState.PREPARE || state == PlayState.PLAYING) {
                        //正在播放，暂停，并且显示播放按钮
                        service.stop();
                        result = 0;
                    } else {
                        //暂停态，并且显示播放状态
                        currentMedia = new NormalMusicItem(url);
                        service.play(currentMedia);
                        result = 1;
                    }
                } else {
                    //播放动画状态
                    this.playIndex = playIndex;
                    this.playSource = playSource;
                    currentMedia = new NormalMusicItem(url);
                    service.play(currentMedia);
                    result = 1;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // A back-key press stops this fragment's own playback before the usual key handling, whose
        // result is returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopPlayback();
        }
        return super.onKeyEvent(keyCode, event);
    }

    protected void onPlaybackComplete() {
    }

    /**
     * Subclasses that call super keep this toast.
     */
    protected void onPlaybackError() {
        ToastUtils.showToast(getContext(), getString(R.string.playback_error));
    }

    protected void onPlaying() {

    }

    protected void onPlayOpening() {
    }

    protected void onPlayPaused() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so hooks can fire while no view exists;
        // the overrides null-check the adapter for this reason.
        registerPlaybackReceiver();// 注册监听接受音视频状态改变的广播
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that the stop below cannot trigger hooks on this fragment;
        // stopPlayback only stops the service if its current item is this fragment's.
        super.onDestroy();
        unregisterPlaybackReceiver();
        stopPlayback();
    }

    private class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService service = PlayerHelper.getPlayerService();
            // Broadcasts with no action, or sent while no player service exists, are ignored.
            if (action == null || service == null) {
                return;
            }
            PlayableItem item = service.getCurrentItem();

            // When the service holds another item, holds none, or this fragment never played
            // anything, any broadcast is handled as completion so the UI drops its play state.
            if (item == null || currentMedia == null || item != currentMedia) {
                onPlaybackComplete();
                return;
            }

            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String stateName = intent.getStringExtra("playstate");
                // Maps the "playstate" extra to a PlayState; only OPENING, PAUSED and PLAYING
                // reach hooks, and other states are ignored.
                PlayState state = Enum.valueOf(PlayState.class, stateName);
                if (state == null) {
                    onPlaybackComplete();
                } else {
                    switch (state) {
                        case OPENING:
                            onPlayOpening();
                            break;
                        case PAUSED:
                            onPlayPaused();
                            break;
                        case PLAYING:
                            onPlaying();
                            break;
                        default:
                            break;
                    }
                }

            } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                onPlaybackComplete();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                onPlaybackError();
            } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                intent.getIntExtra("volumevalue", 0);
            } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

            } else if ("com.iflytek.woting.phone".equals(action)) {

            }
        }
    }

    /**
     * 停止播放器
     */
    protected void stopPlayback() {
        PlayerService service = PlayerHelper.getPlayerService();
        if (service != null) {
            PlayableItem item = service.getCurrentItem();
            PlayState state = service.getState();
            if (item == currentMedia && (state == PlayState.OPENING || state == PlayState.PLAYING
                    || state == PlayState.PREPARE || state == PlayState.PAUSED)) {
                service.stop();
            }
        }
    }
}
