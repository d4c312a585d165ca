package com.iflytek.uvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.controlview.ResourceIds;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.push.PushMessage;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.LoginActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // An empty UserInfo is saved before the host is made, so the Mine tab reads 未登录 until a
        // test logs in.
        UserManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo());
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch(boolean firstLaunch) {
        // The splash reads this flag to choose the guide (true) or Home (false), so it is written
        // before the launch.
        PrefsUtils.getPreferences(RuntimeEnvironment.getApplication(), "splash_launch_version2").edit()
                .putBoolean("key_first_launch", firstLaunch).apply();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    private Activity launchHome() {
        launch(false);
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 5000));
        return host.top();
    }

    private boolean shows(String text) {
        // Texts come after the server's replies, so this waits up to 5 s rather than checking
        // once.
        return host.runUntil(() -> host.texts().contains(text), 5000);
    }

    @Test
    public void launchGoesFromSplashToHomeWhoseTabsShowTheServersContent() {
        launch(false);
        Activity splash = host.top();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 5000));
        // The splash finishes itself once Home is up, so Back from Home does not return to it.
        assertTrue(splash.isFinishing());
        assertTrue(shows("热门推荐"));
        assertTrue(shows("超市周末大促"));
        host.top().findViewById(R.id.tab_2_tx).performClick();
        // Tab 2 opens on another list; its video sub-tab holds 节日祝福.
        host.top().findViewById(R.id.tv_videotab).performClick();
        assertTrue(shows("节日祝福"));
        host.top().findViewById(R.id.tab_3_tx).performClick();
        assertTrue(shows("小燕"));
        host.top().findViewById(R.id.tab_4_tx).performClick();
        assertTrue(shows("未登录"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeTabsShowAnIconEachTheSelectedOneInTheHighlightColour() {
        Activity home = launchHome();
        View bar = home.findViewById(R.id.tab_layout);
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        int highlight = home.getResources().getColor(R.color.client_color);
        // Tab 1 is selected at launch; tab 2 is not.
        Set<Integer> selected = icon(shot, home.findViewById(R.id.tab_1_tx)), other = icon(shot, home.findViewById(R.id.tab_2_tx));
        assertTrue(selected.contains(highlight));
        assertFalse(other.contains(highlight));
        // With white taken out, the unselected icon must still have a colour of its own, so it is
        // drawn and not blank.
        other.remove(Color.WHITE);
        assertFalse(other.isEmpty());
    }

    /** The colours drawn down the middle of a tab's icon. */
    private static Set<Integer> icon(Bitmap shot, View tab) {
        Set<Integer> colours = new HashSet<>();
        // Index 1 of the compound drawables is the top one; its height bounds the rows sampled,
        // from the top padding down.
        Rect bounds = ((TextView) tab).getCompoundDrawables()[1].getBounds();
        for (int y = tab.getPaddingTop(); y < tab.getPaddingTop() + bounds.height(); y++) {
            // One column at the tab's centre, in the bar's space: a tab at left 0 and width 200 is
            // sampled at x = 100.
            colours.add(shot.getPixel(tab.getLeft() + tab.getWidth() / 2, tab.getTop() + y));
        }
        return colours;
    }

    private ViewPager guide() {
        View content = ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof ViewPager ? (ViewPager) content : null;
    }

    @Test
    public void firstLaunchShowsTheGuidePagesWhoseStartButtonEntersHome() {
        launch(true);
        // Home is also accepted so a skipped guide fails at assertNotNull below instead of timing
        // out.
        assertTrue(host.runUntil(() -> guide() != null || host.top() instanceof HometabActivity, 5000));
        ViewPager guide = guide();
        assertNotNull(guide);
        assertEquals(4, guide.getAdapter().getCount());
        // Page 3 is the last of the 4, the one with the 立即体验 start button.
        guide.setCurrentItem(3, false);
        host.run(100);
        assertTrue(host.texts().contains("立即体验"));
        host.top().findViewById(R.id.guide_start_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));
        // Default true, so only a false written by the start button passes.
        assertFalse(PrefsUtils.getPreferences(host.top(), "splash_launch_version2").getBoolean("key_first_launch", true));
    }

    @Test
    public void pushMessageOpensItsScreenOverHomeThroughSplash() {
        PushMessage message = new PushMessage();
        // A link to work 1001: the splash opens its WorksPlayActivity over Home, and finishing
        // that page returns to Home.
        message.link_url = "uvoice://x/workdetail?id=1001";
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("from_msg_start_msg", message));
        assertTrue(host.runUntil(() -> host.top() instanceof WorksPlayActivity, 5000));
        assertTrue(shows("超市周末大促"));
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));
    }

    @Test
    public void homePromptsTheUpgradeWhenTheServerOffersANewerVersion() {
        // Set before launch, because Home's upgrade check reads the server once; the title must
        // then name 2.0.
        server.data.getJSONObject("app_upgrade").put("version_code", 2);
        server.data.getJSONObject("app_upgrade").put("target_version_no", "2.0");
        launchHome();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(ResourceIds.Id.title)).getText().toString().contains("2.0"));
        dialog.findViewById(ResourceIds.Id.dlg_ok).performClick();
        // host.outside gets the intents that leave the app; the install intent must point at a
        // downloaded APK that is not empty.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 5000));
        Intent install = host.outside.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void mineTabShowsLoggedOutHeaderThenTheNameAfterLoggingIn() {
        launchHome();
        host.top().findViewById(R.id.tab_4_tx).performClick();
        assertTrue(shows("未登录"));
        View header = host.top().findViewById(R.id.caller);
        // The click handler is on the header row, the ListView's child that holds R.id.caller, not
        // on the inner view.
        while (!(header.getParent() instanceof ListView)) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 1000));
        ((EditText) host.top().findViewById(R.id.caller_edit)).setText("13800000001");
        ((EditText) host.top().findViewById(R.id.password_edit)).setText("123456");
        host.top().findViewById(R.id.loginbtn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 5000));
        assertTrue(shows("配音小达人"));
    }

    @Test
    public void backTwiceOnHomeLeavesTheApp() {
        Activity home = launchHome();
        // Time for the app to start UVoiceService, which has to be up before Back is tested.
        host.run(200);
        assertNotNull(host.service(UVoiceService.class));
        host.back();
        // The first Back only shows the toast and keeps Home open; the second finishes it.
        assertEquals("再按一次退出配音神器", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        host.back();
        assertTrue(home.isFinishing());
        // Once Home finishes, the service has to be gone within 20 ms.
        host.run(20);
        assertNull(host.service(UVoiceService.class));
    }

    @Test
    public void serviceStartUpRequestsReachTheServerAndAreCached() {
        // Seed values are edited before launch, so matching caches can only come from this run's
        // replies.
        server.data.getJSONArray("progs").getJSONObject(0).put("prog_name", "今日推荐");
        server.data.getJSONArray("locations").getJSONObject(0).put("location_name", "今日横幅");
        server.data.getJSONArray("speakers").getJSONObject(0).put("speaker_name", "小燕燕");
        server.data.getJSONObject("app_base_config").put("contact_url", server.host() + "contact");
        launchHome();
        // The synth server list is checked first; its URL points at the stub's own synth endpoint.
        assertTrue(host.runUntil(() -> AppCache.getSynthServer() != null
                && AppCache.getSynthServer().synth_servers.get(0).url.equals(server.host() + "synth"), 5000));
        assertTrue(host.runUntil(() -> "今日推荐".equals(AppCache.getRecommendProg().progs.get(0).prog_name)
                && "今日横幅".equals(AppCache.getLocation().get(0).location_name)
                && "小燕燕".equals(AppCache.getVirtualAnchors().speakers.get(0).speaker_name)
                && (server.host() + "contact").equals(AppCache.getAppBaseConfig().contact_url), 5000));
        // These two are left as seeded, so they must hold as soon as the others do.
        assertEquals("节日祝福", AppCache.getVideoProg().progs.get(0).prog_name);
        assertEquals("促销文案", AppCache.getTextSampleProg().progs.get(0).prog_name);
    }
}
