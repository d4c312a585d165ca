package com.iflytek.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.codec.MP3Decoder;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.helper.StreamAudioPlayer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * A one-element array, so the lambda can add to it. It sums the PCM bytes written to every
     * AudioTrack.
     */
    private final int[] pcm = {0};
    private PlayerService service;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // a session exchanged with an earlier server is unknown to this one
        ExpiringValue.getInstance().clear();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"playstatechanged", "playbackcomplete", "playbackerror", "streamdata_playingindex", "streamdata_end"}) {
            // Every action carries the 24-character prefix "com.iflytek.somusicbeta.".
            filter.addAction("com.iflytek.somusicbeta." + action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String state = intent.getStringExtra("playstate");
                String index = intent.hasExtra("playing_index") ? " " + intent.getIntExtra("playing_index", -1) : "";
                // substring(24) strips that prefix. The play state and playing index are appended
                // when present, e.g. "streamdata_playingindex 1".
                events.add(intent.getAction().substring(24) + (state != null ? " " + state : "") + index);
            }
        }, filter);
        // Registered before the service is built, so every track it writes is counted.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm[0] += data.length);
        service = Robolectric.setupService(PlayerService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper until playback completes or fails, for at most 500 x 10 ms = 5 s.
     */
    private void runUntilComplete() throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains("playbackcomplete") && !events.contains("playbackerror"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the number of PCM bytes the MP3 decodes to, the reference for what playback should
     * write.
     */
    private static int decode(byte[] mp3) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MP3Decoder decoder = new MP3Decoder();
        decoder.setInputStream(new ByteArrayInputStream(mp3));
        decoder.setOutputStream(out);
        decoder.start();
        decoder.release();
        return out.size();
    }

    @Test
    public void playsMusicFromTheServerAndBroadcastsItsStates() throws Exception {
        String url = server.host() + "media/music/3001.mp3";
        // the device plays the served file for as long as its 16 kHz mono samples last
        int duration = decode(new URL(url).openStream().readAllBytes()) / 32;
        // Robolectric's media player reports this duration for the URL and completes once it has
        // elapsed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        NormalMusicItem item = new NormalMusicItem(url);
        service.play(item);
        // Opening and preparing happen on the main looper, so they need it idled before the state
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(item, service.getCurrentItem());
        assertEquals(PlayState.PLAYING, service.getPlayState());
        assertEquals(duration, service.getDuration());
        // Advancing the clock by the whole duration ends playback.
        ShadowLooper.idleMainLooper(duration, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("playstatechanged OPENING", "playstatechanged PLAYING", "playbackcomplete"), events);
    }

    @Test
    public void streamsAnOnlineVoiceThenReplaysItFromTheCacheFile() throws Exception {
        DeviceInfo.getInstance().init(context, false);
        SynthInfo info = new SynthInfo();
        info.speaker_no = "xiaoyan";
        info.speaking_volumn = "50";
        info.speaking_rate = "0";
        ArrayList<LyricLine> lines = new ArrayList<>();
        for (String text : new String[] {"欢迎光临。", "本店新开张。"}) {
            LyricLine line = new LyricLine();
            line.text = text;
            lines.add(line);
        }
        // The voice is synthesized by the server's synth endpoint from the two lines set below.
        NetTtsItem item = new NetTtsItem(server.host() + "synth", null);
        item.setItems(lines);
        StreamAudioPlayer source = new StreamAudioPlayer(context);
        source.setSynthInfo(info);
        item.setListener(source);
        File cache = new File(context.getCacheDir(), "voice.tmp");
        // The streamed audio is cached at this path and replayed from there later in the test.
        item.setDetail(cache.getPath());
        service.play(item);
        runUntilComplete();
        // the whole stream is in while the voice plays
        assertTrue(events.toString(), events.remove("streamdata_end"));
        assertEquals(Arrays.asList("playstatechanged OPENING", "playstatechanged PLAYING", "streamdata_playingindex 0",
                "streamdata_playingindex 1",
                "playbackcomplete"), events);
        int streamed = pcm[0];
        // The PCM played equals the cache file decoded, so the cache holds the whole stream.
        assertEquals(decode(java.nio.file.Files.readAllBytes(cache.toPath())), streamed);

        events.clear();
        service.play(new FileAudioSource(cache.getPath(), null));
        runUntilComplete();
        assertEquals(Arrays.asList("playstatechanged OPENING", "playstatechanged PLAYING", "playbackcomplete"), events);
        // Replaying the cache writes the same PCM again, which doubles the total.
        assertEquals(2 * streamed, pcm[0]);
    }

    @Test
    public void speaksTheSegmentsOfAnOfflineVoice() throws Exception {
        // The offline voice needs the speech utility created first.
        SpeechUtility.createUtility(context, "appid=test");
        ArrayList<LyricLine> lines = new ArrayList<>();
        for (String text : new String[] {"第一句。", "第二句。", "第三句。"}) {
            LyricLine line = new LyricLine();
            line.text = text;
            lines.add(line);
        }
        LocalTtsItem item = new LocalTtsItem(null, null, "第一句。第二句。第三句。", "xiaoyan", "50", "local", "fo|tts/xiaoyan.jet");
        item.setItems(lines);
        // Starting at index 1 skips the first sentence, so only indices 1 and 2 are reported.
        item.setStartIndex(1);
        service.play(item);
        runUntilComplete();
        // The offline voice has no OPENING state, and its stream end comes after
        // "playbackcomplete".
        assertEquals(Arrays.asList("playstatechanged PLAYING", "streamdata_playingindex 1", "streamdata_playingindex 2",
                "playbackcomplete", "streamdata_end"), events);
    }
}
