package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.iflytek.musicplayer.PlayerService;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of the manifest's UVoiceApplication (its "Test" + name rule): the app itself,
 * with Android's part of bindService played, which hands the app the binder of the running PlayerService.
 */
public class TestUVoiceApplication extends UVoiceApplication {
    @Override
    public void onCreate() {
        // The service is set up and its binder registered before super.onCreate, so the app's
        // bindService there receives it.
        PlayerService service = Robolectric.setupService(PlayerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class),
                service.onBind(new Intent(this, PlayerService.class)));
        super.onCreate();
    }
}
