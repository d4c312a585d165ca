package com.iflytek.smoke;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.The.voice.of.God.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("配音神器", a.getString(R.string.app_name));
    }
}
