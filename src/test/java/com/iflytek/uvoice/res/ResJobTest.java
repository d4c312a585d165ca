package com.iflytek.uvoice.res;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ResultCache;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the browse jobs' tests share: the app started against the API server stub, and the user's touches. */
abstract class ResJobTest {
    ApiServer server;
    AppHost host;

    @Before
    public void startServer() throws Exception {
        // a new process: the caches the app keeps in static fields start empty, not with an earlier test's server data
        for (Class<?> cache : new Class<?>[] {AppCache.class, ResultCache.class}) {
            Field instance = cache.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void openHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("splash_launch_version2", 0).edit()
                .putBoolean("key_first_launch", false).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 5000));
    }

    void openTab(int tabId) {
        openHome();
        host.top().findViewById(tabId).performClick();
    }

    boolean shows(String text) {
        return host.runUntil(() -> host.texts().contains(text), 5000);
    }

    /** The device plays the URL for that long. */
    static void playable(String url, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    JSONObject seed(String table, int index) {
        return server.data.getJSONArray(table).getJSONObject(index);
    }

    View decor() {
        return host.top().getWindow().getDecorView();
    }

    /** The first view the user sees with that id on the top screen, or null. */
    View shown(int id) {
        return find(decor(), v -> v.getId() == id);
    }

    /** The view the user sees showing that text. */
    View text(String text) {
        return find(decor(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static View find(View view, java.util.function.Predicate<View> which) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (which.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap: the view, or the row around it, takes the click. */
    static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static <T> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y, long downTime, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** A finger moving over the view from one point to another. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x0, y0, t, t);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t, t + i * 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1, t, t + 110);
    }

    static void singleTap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10, t, t);
        touch(view, MotionEvent.ACTION_UP, 10, 10, t, t + 50);
    }
}
