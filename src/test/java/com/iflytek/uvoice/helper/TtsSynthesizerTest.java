package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.common.util.LibraryInitializer;
import com.iflytek.domain.bean.SynthInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsSynthesizerTest {
    @Test
    public void synthesizesTextIntoTheCacheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LibraryInitializer.getInstance().init(context);
        AppCache.init(context);
        SpeechUtility.createUtility(context, "appid=test");
        SynthInfo info = new SynthInfo();
        info.speaking_text = "春眠不觉晓，处处闻啼鸟。";
        info.engineType = "local";
        info.speaker_mscname = "xiaoyan";
        info.speaking_rate = "50";
        info.cacheFilePath = new File(context.getCacheDir(), "synth.pcm").getPath();
        final List<Integer> progress = new ArrayList<>();
        final List<String> ends = new ArrayList<>();
        TtsSynthesizer synthesizer = new TtsSynthesizer(context, new TtsSynthesizer.SynthCallback() {
            public void onProgress(int value) {
                progress.add(value);
            }

            public void onFinished() {
                ends.add("finished");
            }

            public void onError() {
                ends.add("error");
            }

            public void onFailed() {
                ends.add("failed");
            }
        });
        synthesizer.start(info);
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("finished"), ends);
        assertTrue(new File(info.cacheFilePath).length() > 0);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
