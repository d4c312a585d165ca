package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.LocalTtsItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.ResultCache;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/** Creating an audio work, from Home's create button to the pay page, against the API server stub. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AtomicLong pcmBytes = new AtomicLong();
    private final List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();
    /**
     * Every chunk the app writes to an AudioTrack is counted in pcmBytes, which the preview checks
     * read.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        pcmBytes.addAndGet(data.length);
        try {
            // At 16-bit samples, 16 kHz mono is 32 bytes per ms, so 3200 bytes sleep 100 ms and
            // playback takes its real length.
            Thread.sleep(data.length / 32);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };
    private ApiServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        // the speaker plays the PCM at 16 kHz mono; MediaPlayer knows every source as 3 s of sound
        ShadowAudioTrack.addAudioDataListener(speaker);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Every MediaPlayer is kept so a test can find the one that was given a certain file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(shadow));
        // the app's singletons outlive a test in this JVM: each test starts as a new install, signed out
        for (Class<?> cache : List.of(AppCache.class, ResultCache.class)) {
            Field instance = cache.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserManager.getInstance().userInfo = null;
        ExpiringValue.getInstance().clear();
        // The server starts after the reset, and before any launch, so the app's first requests
        // reach it.
        server = AppHost.startServer();
    }

    /** The app's launch, to Home. */
    private void launchApp() {
        host = new AppHost();
        // commit stores false before the splash reads it, so launch goes to Home without the
        // guide.
        app.getSharedPreferences("splash_launch_version2", 0).edit().putBoolean("key_first_launch", false).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        // The wait also covers the anchors cache, so the create page has its default anchor (小燕)
        // to show.
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity && AppCache.getVirtualAnchors() != null, 8000));
    }

    @After
    public void stopServer() {
        // Only a launched app has a player to stop; the next test must not hear this one's sound.
        if (host != null) {
            player().stop();
        }
        // The audio listener is static, so it is removed, or later tests would count into this
        // pcmBytes.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        server.stop();
    }

    /** Home's create button; the input choice dialog, shown once a day, is closed unless kept. */
    private Dialog openCreate(boolean keepInputDialog) {
        // The app launches on first use, so a test can change server.data before the app makes its
        // first requests.
        if (host == null) {
            launchApp();
        }
        host.top().findViewById(R.id.create_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 3000));
        // Time for the create page to open its dialog.
        host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be another one, such as the draft prompt, and is then left
        // showing.
        if (!keepInputDialog && dialog instanceof InputSelectDialog) {
            dialog.dismiss();
        }
        return dialog;
    }

    private EditText editor() {
        return (EditText) host.top().findViewById(R.id.edittext);
    }

    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.run(100);
    }

    private static View find(View root, String text) {
        // Unlike WorkOrders.find, hidden views match as well.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(String text) {
        return find(host.top().getWindow().getDecorView(), text);
    }

    private void clickInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        host.run(100);
    }

    /** The list row showing that text. */
    private View row(String text) {
        View v = find(text);
        // Climbs to the RecyclerView's direct child, the whole row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static PlayerService player() {
        return PlayerHelper.getPlayerService();
    }

    /** Does what starts the preview and plays it to its end; the PCM bytes the speaker got. */
    private long previewBytes(Runnable start) {
        pcmBytes.set(0);
        start.run();
        // The first bytes mark the start; the 试听 label coming back marks the end, and only then is
        // the total read.
        assertTrue(host.runUntil(() -> pcmBytes.get() > 0, 8000));
        assertTrue(host.runUntil(() -> host.texts().contains("试听"), 8000));
        return pcmBytes.get();
    }

    private void exportAfterLogin() {
        click(R.id.btn_output);
        // Exporting while signed out goes through login, which then returns to the create page.
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 3000));
        ((EditText) host.top().findViewById(R.id.caller_edit)).setText("13800000001");
        ((EditText) host.top().findViewById(R.id.password_edit)).setText("123456");
        click(R.id.loginbtn);
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 5000));
    }

    @Test
    public void enterTextFromClipboardWithPauses() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "欢迎光临本店"));
        Dialog input = openCreate(true);
        assertTrue(input instanceof InputSelectDialog && input.isShowing());
        assertEquals("欢迎光临本店", ((TextView) input.findViewById(R.id.tv_cliptext)).getText().toString());
        input.findViewById(R.id.rl_clipboard_input).performClick();
        host.run(100);
        assertEquals("欢迎光临本店", editor().getText().toString());
        // The cursor goes after 欢迎光临; both pauses go in there in tap order, and the count 6字
        // leaves out the pause tags.
        editor().setSelection(4);
        click(R.id.half_secd);
        click(R.id.two_secd);
        assertEquals("欢迎光临[0.5秒][2秒]本店", editor().getText().toString());
        assertTrue(host.texts().contains("6字"));
    }

    @Test
    public void playingFromPastTheConfiguredLimitIsRefused() {
        openCreate(false);
        StringBuilder text = new StringBuilder();
        // The 7-character sentence repeated 300 times gives 2100 characters, so a cursor at 2050
        // is past the 2000 limit.
        while (text.length() < 2100) {
            text.append("欢迎光临本店。");
        }
        editor().setText(text);
        editor().setSelection(2050);
        click(R.id.playview);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "单次合成最多支持2000字，请分段合成"));
        // The refused preview also moves the cursor back to 0 and leaves the player idle (试听).
        assertEquals(0, editor().getSelectionStart());
        assertTrue(host.texts().contains("试听"));
    }

    @Test
    public void pickSampleText() {
        openCreate(true).findViewById(R.id.rl_sample_input).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TextSampleSelectActivity && host.texts().contains("满减活动"), 5000));
        find("节日文案").performClick();
        assertTrue(host.runUntil(() -> host.texts().contains("中秋祝福"), 5000));
        row("中秋祝福").findViewById(R.id.tv_select).performClick();
        click(R.id.btn_confirm_select);
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 3000));
        assertEquals("月圆人团圆，祝您中秋快乐，幸福美满。", editor().getText().toString());
    }

    @Test
    public void chooseAnchorThroughItsDetailPage() {
        openCreate(false);
        // The default anchor is 小燕, marked 限免; after 小倩 is chosen that mark must be gone.
        assertTrue(host.texts().containsAll(List.of("小燕", "限免")));
        editor().setText("本店新到一批水果");
        click(R.id.anchor);
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorSelectActivity && host.texts().contains("4声币"), 5000));
        assertTrue(host.texts().containsAll(List.of("甜美女声", "浑厚男声", "小燕", "0声币", "(100字以内免费)", "楠楠", "(1-2000字)")));
        row("小倩").findViewById(R.id.play).performClick();
        assertTrue(host.runUntil(() -> player().getPlayState() == PlayState.PLAYING, 3000));
        // The anchor's sample is played from the server's media path, not from a local file.
        assertEquals(server.host() + "media/voice/speaker/xiaoqian.mp3", player().getCurrentItem().getPath());
        row("小倩").findViewById(R.id.anchor).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorDetailActivity && host.texts().contains("主播介绍"), 5000));
        assertTrue(host.texts().contains("小倩"));
        click(R.id.create_btn);
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 3000));
        assertTrue(host.texts().contains("小倩"));
        assertFalse(host.texts().contains("限免"));
    }

    @Test
    public void chooseBackgroundMusicDownloadedBeforeReturning() {
        openCreate(false);
        editor().setText("欢迎光临");
        click(R.id.bgmusic);
        assertTrue(host.runUntil(() -> host.top() instanceof BgMusicSelectActivity && host.texts().contains("无音乐"), 5000));
        assertTrue(host.texts().containsAll(List.of("常用", "欢快", "抒情")));
        find("欢快").performClick();
        assertTrue(host.runUntil(() -> host.texts().containsAll(List.of("欢乐时光", "轻快节拍")), 5000));
        row("轻快节拍").performClick();
        assertTrue(host.runUntil(() -> player().getPlayState() == PlayState.PLAYING, 3000));
        assertEquals(server.host() + "media/music/3002.mp3", player().getCurrentItem().getPath());
        // the voice plays at once over the chosen music
        previewBytes(() -> {
            row("欢乐时光").findViewById(R.id.tv_opt).performClick();
            assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 5000));
        });
        assertTrue(host.texts().contains("欢乐时光"));
        File music = new File(com.iflytek.common.util.GlobalConfig.getInstance().getMusicDir(),
                BgMusicFragment.buildFileName("欢乐时光", server.host() + "media/music/3001.mp3"));
        assertTrue(music.length() > 0);
        // The music must play from the downloaded file, not from its URL.
        assertTrue(mediaPlayers.stream().anyMatch(p -> DataSource.toDataSource(music.getPath()).equals(p.getDataSource())));
    }

    @Test
    public void fasterSpeedGivesAShorterVoice() {
        openCreate(false);
        editor().setText("欢迎光临本店");
        long normal = previewBytes(() -> click(R.id.playview));
        fastestSpeedBar();
        long fast = previewBytes(() -> clickInDialog("确定"));
        // The fastest speed must bring the PCM under two-thirds: a normal 96000 bytes needs a fast
        // one below 64000. On failure the message shows both.
        assertTrue(normal + " / " + fast, fast > 0 && fast < normal * 2 / 3);
    }

    /** The speed dialog's bar, moved to the fastest. */
    private SeekBar fastestSpeedBar() {
        click(R.id.speed);
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar);
        // DPAD right steps the bar as a key press would, running its listener, until it reaches
        // the maximum.
        while (bar.getProgress() < bar.getMax()) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        return bar;
    }

    private boolean highlights(int start, int end) {
        Spanned text = (Spanned) editor().getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one colour span, covering the segment that is playing.
        return spans.length == 1 && text.getSpanStart(spans[0]) == start && text.getSpanEnd(spans[0]) == end;
    }

    @Test
    public void previewStreamsAndHighlightsTheSegmentPlaying() {
        openCreate(false);
        editor().setText("今天全场五折。欢迎新老顾客光临。");
        click(R.id.playview);
        // "今天全场五折。" is characters 0 to 7, and the second sentence is 7 to 16.
        assertTrue(host.runUntil(() -> highlights(0, 7), 8000));
        assertTrue(host.runUntil(() -> highlights(7, 16), 8000));
        assertEquals(50, ((SeekBar) host.top().findViewById(R.id.seekbar)).getProgress());
        assertTrue(host.texts().contains("暂停播放"));
    }

    @Test
    public void previewFetchesTheSynthServersWhenTheAppHasNone() {
        // The stub's handler is kept and wrapped so it fails with 20001 while busy, so the app
        // starts without synth servers and the preview must fetch them.
        ApiServer.Api servers = server.apis.get("app_cfg_synth_server");
        AtomicBoolean busy = new AtomicBoolean(true);
        server.apis.put("app_cfg_synth_server", c -> {
            if (busy.get()) {
                throw new ApiServer.ApiError("20001", "服务繁忙");
            }
            return servers.call(c);
        });
        openCreate(false);
        assertNull(AppCache.getSynthServer());
        busy.set(false);
        editor().setText("欢迎光临");
        assertTrue(previewBytes(() -> click(R.id.playview)) > 0);
        assertNotNull(AppCache.getSynthServer());
    }

    @Test
    public void draftKeptOnLeavingAndContinued() {
        openCreate(false);
        editor().setText("草稿里的文字");
        // The fastest speed is confirmed and then the page is left with 确认, so reopening offers
        // 继续, which must restore the text, anchor and speed.
        int fastest = fastestSpeedBar().getMax();
        clickInDialog("确定");
        click(R.id.go_back);
        clickInDialog("确认");
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 3000));
        openCreate(false);
        clickInDialog("继续");
        assertEquals("草稿里的文字", editor().getText().toString());
        assertTrue(host.texts().contains("小燕"));
        click(R.id.speed);
        assertEquals(fastest, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void helpOpensItsWebPage() {
        openCreate(false);
        click(R.id.right_tv);
        assertTrue(host.runUntil(() -> host.top() instanceof CommonH5Activity, 3000));
        assertTrue(host.texts().containsAll(List.of("帮助", "反馈")));
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(R.id.h5_container)).getChildAt(0);
        // The help page is the configured URL followed by a version query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.getString(R.string.help_url_make) + "?version="));
    }

    @Test
    public void orderAfterLoginArrivesAtPayPageWithTheOrder() {
        openCreate(false);
        editor().setText("本周末全场八折[1秒]欢迎光临");
        exportAfterLogin();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof EditNameDialog, 5000));
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit);
        // The default name is the first 10 characters with the pause tag removed.
        assertEquals("本周末全场八折欢迎光", name.getText().toString());
        name.setText("周末促销");
        clickInDialog("确定");
        assertTrue(host.runUntil(() -> host.top() instanceof PayOrderActivity, 5000));
        JSONObject order = server.data.getJSONArray("pay_orders").getJSONObject(0);
        assertEquals("周末促销", order.getString("order_name"));
        assertEquals("10001", order.getString("user_id"));
        JSONObject line = order.getJSONArray("payOrderSpeakers").getJSONObject(0);
        assertEquals("xiaoyan", line.getString("speaker_id"));
        // The [1秒] pause reaches the server as [dd1000], in milliseconds; 朗读11字 counts the text
        // without it.
        assertEquals("本周末全场八折[dd1000]欢迎光临", line.getString("content"));
        assertNotNull(server.find("user_works", "id", order.getString("works_id")));
        assertTrue(host.texts().containsAll(List.of("订单号：" + order.getString("order_no"), "小燕", "朗读11字")));
    }

    @Test
    public void textWithSensitiveWordIsRefused() {
        openCreate(false);
        editor().setText("本店提供赌博服务");
        exportAfterLogin();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "导出失败") != null, 5000));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "对不起，检测到合成内容中包含敏感词“赌博”，无法导出"));
        // No order may exist: either there is no pay_orders array or it is empty.
        assertFalse(server.data.containsKey("pay_orders") && !server.data.getJSONArray("pay_orders").isEmpty());
        assertTrue(host.top() instanceof CreateWorkActivity);
    }

    @Test
    public void withoutOnlineVoicesThePreviewSpeaksWithTheAnchorsOfflineVoice() {
        // With this flag, the preview must fall back to the anchor's offline voice, played as a
        // LocalTtsItem.
        server.data.getJSONObject("app_base_config").put("ext2_field", "1");
        openCreate(false);
        editor().setText("欢迎光临");
        assertTrue(previewBytes(() -> click(R.id.playview)) > 0);
        assertTrue(player().getCurrentItem() instanceof LocalTtsItem);
    }

    @Test
    public void offlineAnchorPreviewedWithTheSpeechEngine() {
        // A clone, so the seed xiaofeng stays as it is; the copy has its own number and name, mode
        // 1, and xiaofeng as its engine code.
        JSONObject offline = (JSONObject) server.find("speakers", "speaker_no", "xiaofeng").clone();
        offline.put("speaker_no", "xiaofeng_offline");
        offline.put("speaker_name", "小峰离线");
        offline.put("speaker_code", "xiaofeng");
        offline.put("using_mode", 1);
        server.data.getJSONArray("speakers").add(offline);
        openCreate(false);
        editor().setText("欢迎光临。本店新到一批水果。");
        click(R.id.anchor);
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorSelectActivity && host.texts().contains("小燕"), 5000));
        find("浑厚男声").performClick();
        assertTrue(host.runUntil(() -> host.texts().contains("小峰离线"), 5000));
        pcmBytes.set(0);
        row("小峰离线").performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity && player().getPlayState() == PlayState.PLAYING, 5000));
        assertTrue(player().getCurrentItem() instanceof LocalTtsItem);
        // More than 10000 bytes (over 312 ms at 32 bytes per ms) shows the engine is producing
        // speech, not only starting.
        assertTrue(host.runUntil(() -> pcmBytes.get() > 10000, 3000));
        assertTrue(host.texts().contains("小峰离线"));
    }
}
