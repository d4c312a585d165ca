/*
 * Connects a UI controller to the shared player service and turns the service's broadcasts into
 * the onPlayerStart, onPlayerPause, onPlayerBuffering, onPlayerStop and onPlayerError hooks. The
 * constructor registers a local receiver, and onDestroy2 unregisters it. playUrl either starts a
 * URL or stops the same source. It records sourceId, sourceSubId and the item it created in
 * currentSource. The receiver and stopIfActive compare the service's current item with
 * currentSource by reference, so only the item this controller started counts as its own.
 * Subclasses override the hooks to refresh their views.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.helper.PlayerHelper;

public abstract class BasePlayerController extends BaseUiController {
    /**
     * Together with sourceSubId and currentSource, this identifies what playUrl last started. A
     * repeat call with the same pair while that item is still active stops playback instead of
     * restarting it.
     */
    protected int sourceId;
    protected int sourceSubId;

    /**
     * Set only by a successful playUrl. Because it is compared by reference, playback started by
     * any other caller looks like a stop to this controller.
     */
    protected PlayableItem currentSource;
    private PlaybackStateReceiver playReceiver;

    private class PlaybackStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService service = PlayerHelper.getPlayerService();
            // Broadcasts that have no action, or that arrive while no service is available, are
            // dropped without calling any hook.
            if (action == null || service == null) {
                return;
            }
            PlayableItem currentMusic = service.getCurrentItem();
            // When the service is playing anything other than currentSource, or nothing at all,
            // every broadcast is reported as a stop, whatever its action.
            if (currentMusic == null || currentSource == null || currentMusic != currentSource) {
                onPlayerStop();
                return;
            }
            //播放状态发生变化的回调
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String newState = intent.getStringExtra("playstate");
                // The extra holds the name of a PlayState constant. For example "PAUSED" leads to
                // onPlayerPause. States other than PAUSED, PLAYING and OPENING call no hook.
                PlayState state = SimpleMediaPlayer.PlayState.valueOf(SimpleMediaPlayer.PlayState.class, newState);
                if (state == null) {
                    onPlayerStop();
                } else {
                    switch (state) {
                        case PAUSED:
                            //暂停
                            onPlayerPause();
                            break;
                        case PLAYING:
                            //播放中
                            onPlayerStart();
                            break;
                        case OPENING :
                            //打开中
                            onPlayerBuffering();
                            break;
                        default:
                            break;
                    }
                }
            }
            //缓冲中
            else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
            }
            //播放完成
            else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                // Completion is reported through the same hook as an explicit stop.
                onPlayerStop();
            }
            //播放出错
            else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                //通知播放器界面播放出错
                onPlayerError();
            }
            else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                //音量改变的通知
                int vol = intent.getIntExtra("volumevalue", 0);
            }
            //播放器准备
            else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
            }
            //电话状态
            else if ("com.iflytek.woting.phone".equals(action)) {
            }
        }
    }

    public BasePlayerController(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
        // The receiver is registered at construction, before any view exists, and stays registered
        // until onDestroy2.
        registerReceivers();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        unregisterReceivers();
    }

    private void registerReceivers() {
        playReceiver = new PlaybackStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        // This action has no branch of its own in onReceive. It only reaches the identity check at
        // the top.
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.iflytek.woting.phone");

        // Registered with the local manager, so only broadcasts sent inside this app process reach
        // the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, filter);
    }

    private void unregisterReceivers() {
        if (playReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
        }
    }

    /**
     * @return 1-开始播放 0-停止播放 -1-链接为空或播放服务不可用
     */
    protected int playUrl(String playUrl, int sourceId, int sourceSubId) {
        if(!StringUtils.isEmpty(playUrl)) {
            PlayerService service = PlayerHelper.getPlayerService();
            if(service != null) {
                PlayState state = service.getPlayState();
                PlayableItem item = service.getCurrentItem();
                // resetUrl is true when the service item is no longer currentSource or either id
                // differs. Example: after playUrl(u, 3, 7), a second playUrl(u, 3, 7) while
                // PLAYING gives false, stops playback and returns 0, while playUrl(u, 4, 7) gives
                // true and returns 1.
                boolean resetUrl = item != currentSource || sourceSubId != this.sourceSubId || sourceId != this.sourceId;
                // PAUSED is not in this list, so a repeat call on the same paused source builds a
                // new item and plays the URL again instead of resuming.
                if(!resetUrl && (state == PlayState.OPENING || state == PlayState.PREPARE || state == PlayState.PLAYING)) {
                    //同一资源正在播放时停止播放
                    service.stop();
                    return 0;
                } else {
                    this.sourceId = sourceId;
                    this.sourceSubId = sourceSubId;
                    // A new item is made on every start, so currentSource's identity changes each
                    // time.
                    currentSource = new NormalMusicItem(playUrl);
                    service.play(currentSource);
                    return 1;
                }
            }
        }
        // On an empty URL or a missing service, the ids and currentSource are left unchanged.
        return -1;
    }

    protected void seekPlayer(int progress) {
        PlayerService service = PlayerHelper.getPlayerService();
        if(service != null) {
            service.seekTo(progress);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Stops only playback that this controller started, then returns false.
        stopIfActive();
        return false;
    }

    protected void onPlayerPause() {
        // The default hooks only log; subclasses override them to update their views.
        Log.e("", "onPlayerPause");
    }

    protected void onPlayerStop() {
        Log.e("", "onPlayerStop");
    }

    protected void onPlayerStart() {
        Log.e("", "onPlayerStart");
    }

    protected void onPlayerError() {
        ToastUtils.show(context, context.getString(R.string.playback_error));
    }

    protected void onPlayerBuffering() {
        Log.e("", "onPlayerBuffering");
    }

    protected void stopIfActive() {
        PlayerService service = PlayerHelper.getPlayerService();
        if(service != null) {
            PlayableItem item = service.getCurrentItem();
            PlayState state = service.getPlayState();
            // Playback started elsewhere is left running. Unlike playUrl, a paused item is stopped
            // here too.
            if(item == currentSource) {
                if(state == PlayState.OPENING || state == PlayState.PLAYING || state == PlayState.PREPARE || state == PlayState.PAUSED) {
                    service.stop();
                }
            }
        }
    }

    /**
     * PLAYING pauses and OPENING or PREPARE stops. A paused or idle player is left alone, so this
     * never resumes. It acts on whatever item the service holds, not only currentSource.
     */
    protected void togglePlayback() {
        PlayerService service = PlayerHelper.getPlayerService();
        if(service != null) {
            PlayState state = service.getPlayState();
            if(state == PlayState.PLAYING) {
                service.pause();
            } else if(state == PlayState.OPENING || state == PlayState.PREPARE) {
                service.stop();
            }
        }
    }
}
