package com.iflytek.uvoice;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the API server stub on loopback, then the launcher activity under Robolectric,
 * on to HometabActivity, printing what each screen shows. Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = AppHost.startServer();
        AppHost host = new AppHost();
        // The same intent a launcher sends, so the manifest's launcher activity (the splash) is
        // what starts.
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        show(host);
        // The splash either moves on or puts the guide ViewPager in its content; whichever comes
        // first ends the wait, up to 5 s.
        host.runUntil(() -> !(host.top() instanceof SplashActivity) || guide(host) != null, 5000);
        ViewPager guide = guide(host);
        if (guide != null) {
            // Each guide page is shown and printed in turn before its start button is tapped.
            for (int page = 0; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page, false);
                host.run(100);
                System.out.println("-- guide page " + (page + 1));
                show(host);
            }
            host.top().findViewById(R.id.guide_start_btn).performClick();
        }
        host.runUntil(() -> host.top() instanceof HometabActivity, 5000);
        // 3 s more so Home's tabs have the server's replies before they are printed.
        host.run(3000);
        show(host);
        server.stop();
    }

    private static ViewPager guide(AppHost host) {
        // The content's first child is a ViewPager only while the guide shows; any other screen
        // gives null.
        View content = ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof ViewPager ? (ViewPager) content : null;
    }

    private static void show(AppHost host) {
        System.out.println("== " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("   " + text);
        }
    }
}
