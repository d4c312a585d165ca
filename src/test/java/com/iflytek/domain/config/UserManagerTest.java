package com.iflytek.domain.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.LibraryInitializer;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginSurvivesRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo info = new UserInfo();
        info.id = "42";
        info.phone = "13800000000";
        UserManager.getInstance().saveUserInfo(context, info);
        File saved = context.getFileStreamPath("userinfo");
        // Saving completes in the background, so this waits up to 100 x 20 ms = 2 s. The file
        // counts as complete once it ends with a closing brace.
        for (int i = 0; i < 100 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath())).endsWith("}")); i++) {
            Thread.sleep(20);
        }

        // Clearing the in-memory user stands in for a restart; only the saved file can bring the
        // login back.
        UserManager.getInstance().userInfo = null;
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Loading is also asynchronous, so this polls up to 2 s for userInfo to be set.
        UserManager.getInstance().loadUserInfo(context);
        for (int i = 0; i < 100 && UserManager.getInstance().userInfo == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13800000000", UserManager.getInstance().getValidPhone());
    }

    @Test
    public void downloadedBgMusicIsFound() throws Exception {
        LibraryInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        BgMusic music = new BgMusic();
        music.music_name = "春天";
        music.audio_url = "http://host/music/1.mp3";
        assertFalse(music.isDownload());
        // The expected path is the download directory plus the hash of name + URL. Any file there
        // counts as downloaded, even a single byte.
        String downloaded = GlobalConfig.getInstance().getDownloadDir() + HashUtil.hash(music.music_name + music.audio_url);
        FileOutputStream out = new FileOutputStream(downloaded);
        out.write(1);
        out.close();
        assertTrue(music.isDownload());
    }
}
