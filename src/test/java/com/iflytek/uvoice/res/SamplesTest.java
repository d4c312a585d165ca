package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.uvoice.create.video.VideoDetailActivity;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamplesTest extends ResJobTest {

    /**
     * Clones seed work 4 and puts each copy at the front of "works", so the last one added is
     * listed first. Ids are "9" plus the name length plus the index: "清仓样音" with count 25 gives
     * "941" to "9425". A single copy keeps the bare name; several get the index appended.
     */
    private void addWorks(String prog, String name, int count) {
        for (int i = 1; i <= count; i++) {
            JSONObject w = (JSONObject) seed("works", 4).clone();
            w.put("works_id", "9" + name.length() + i);
            w.put("prog_no", prog);
            w.put("works_name", count == 1 ? name : name + i);
            server.data.getJSONArray("works").add(0, w);
        }
    }

    /**
     * The row's round progress bar is visible only while its sample plays.
     */
    private boolean playing(View playButton) {
        return playButton.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void audioSamplesListWorksByProgrammeWithBannersRefreshPagesAndProgrammePopup() {
        // 25 works fill more than one page, so the end marker appears only after paging.
        addWorks("100002", "清仓样音", 25);
        openTab(R.id.tab_2_tx);
        assertTrue(shows("超市周末大促"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("热门推荐", "促销广告", "品牌专区")));
        assertEquals(2, ((ViewGroup) shown(R.id.banner_flipper)).getChildCount());

        shown(R.id.more).performClick();
        assertTrue(shows("切换栏目"));
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gridview);
        // Picks the second programme in the popup grid; the works added under "100002" appear
        // after it.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The 25th copy was inserted last, so it heads the list.
        assertTrue(shows("清仓样音25"));
        // After switching programme the banner flipper is no longer shown.
        assertTrue(shown(R.id.banner_flipper) == null);

        addWorks("100002", "新到样音", 1);
        // A downward drag from y=50 to y=450 pulls to refresh. The work added after the first load
        // shows only after that refresh.
        drag(shown(R.id.rotate_header_web_view_frame), 10, 50, 10, 450);
        assertTrue(shows("新到样音"));

        View list = shown(R.id.sample_tab_rv);
        // Keeps dragging up to load pages until the end marker shows, for up to 8000 ms.
        assertTrue(host.runUntil(() -> {
            drag(list, 10, 400, 10, 20);
            return host.texts().contains("没有更多了");
        }, 8000));
        // The first copy, inserted earliest, sits at the end of the list.
        assertTrue(host.texts().contains("清仓样音1"));
    }

    /** Samples > Audio, the first sample's play button tapped: it plays for that long. */
    private void playFirstSample(int millis) {
        playable(server.host() + "media/voice/works/1001.mp3", millis);
        openTab(R.id.tab_2_tx);
        assertTrue(shows("超市周末大促"));
        shown(R.id.play).performClick();
        assertTrue(host.runUntil(() -> playing(shown(R.id.play)), 1000));
    }

    @Test
    public void aPlayingSampleShowsItsProgressInItsRowUntilItEnds() {
        playFirstSample(2000);
        // The 2000 ms clip must end by itself within 4000 ms.
        assertTrue(host.runUntil(() -> !playing(shown(R.id.play)), 4000));
    }

    @Test
    public void tappingThePlayingSampleStopsItAndClearsItsRow() {
        // 60000 ms keeps the clip from ending by itself within the 1000 ms wait, so only the tap
        // can stop it.
        playFirstSample(60000);
        shown(R.id.play).performClick();
        assertTrue(host.runUntil(() -> !playing(shown(R.id.play)), 1000));
    }

    @Test
    public void aTapOnABannerOpensItsWebPageOrItsAppLink() {
        openTab(R.id.tab_2_tx);
        assertTrue(shows("超市周末大促"));
        View flipper = shown(R.id.banner_flipper);
        singleTap(flipper);
        assertTrue(host.runUntil(() -> host.top() instanceof CommonH5Activity, 1000));
        assertTrue(shows("新用户注册送声币"));
        assertEquals(server.host() + "media/page/welcome.html",
                shadowOf(first(decor(), WebView.class)).getLastLoadedUrl());
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));

        // A leftward drag from x=300 to x=20 flips to the next banner, which opens a work instead
        // of a web page.
        drag(flipper, 300, 10, 20, 10);
        singleTap(flipper);
        assertTrue(host.runUntil(() -> host.top() instanceof WorksPlayActivity, 3000));
        assertTrue(shows("新店开业"));
    }

    @Test
    public void repliesArrivingAfterHomeIsClosedReachNoScreen() {
        // Holds the programme's works reply on the server thread until Home is gone, so the reply
        // lands on a destroyed screen. The test passes if nothing throws while it is delivered.
        ApiServer.Api works = server.apis.get("works_qry_by_prog");
        CompletableFuture<Void> asked = new CompletableFuture<>();
        CompletableFuture<Void> closed = new CompletableFuture<>();
        server.apis.put("works_qry_by_prog", c -> {
            asked.complete(null);
            closed.join();
            return works.call(c);
        });
        openHome();
        Activity home = host.top();
        // Home must have sent its request before it is closed, or the held reply would never be
        // pending.
        assertTrue(host.runUntil(asked::isDone, 5000));
        // Two backs close Home here, as the destroyed check below requires.
        host.back();
        host.back();
        host.run(20);
        assertTrue(home.isDestroyed());
        // Released only after Home is confirmed destroyed.
        closed.complete(null);
        host.run(1000);
    }

    @Test
    public void leavingHomeAsSoonAsItShowsEndsWithoutACrash() {
        openHome();
        Activity home = host.top();
        host.back();
        host.back();
        host.run(1000);
        assertTrue(home.isDestroyed());
    }

    @Test
    public void workTagsLeadToAllCategoriesAndToACategorysWorks() {
        // Gives seed work 1 this category name, so its tag reads "全部分类" and leads to the
        // all-categories screen.
        seed("works", 1).put("category_id", "1");
        seed("works", 1).put("category_name", "全部分类");
        openTab(R.id.tab_2_tx);
        assertTrue(shows("全部分类"));
        assertTrue(host.texts().contains("超市促销"));
        tap(text("全部分类"));
        assertTrue(host.runUntil(() -> host.top() instanceof AllCategoryActivity, 1000));
        assertTrue(shows("店铺开业"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("热门推荐", "超市促销", "促销广告", "服装清仓")));
        tap(text("店铺开业"));
        assertTrue(host.runUntil(() -> host.top() instanceof CategoryDetailActivity, 1000));
        assertTrue(shows("奶茶店开张"));
        tap(text("奶茶店开张"));
        assertTrue(host.runUntil(() -> host.top() instanceof WorksPlayActivity, 1000));
        assertTrue(shows("奶茶店开张"));
    }

    @Test
    public void videoSamplesListTemplatesUnderBannersAndOpenTheirDetail() {
        openTab(R.id.tab_2_tx);
        host.top().findViewById(R.id.tv_videotab).performClick();
        assertTrue(shows("新春祝福"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("节日祝福", "产品展示")));
        singleTap(shown(R.id.banner_flipper));
        assertTrue(host.runUntil(() -> host.top() instanceof CommonH5Activity, 1000));
        assertTrue(shows("一分钟做祝福视频"));
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));
        tap(text("新春祝福"));
        assertTrue(host.runUntil(() -> host.top() instanceof VideoDetailActivity, 1000));
        assertTrue(shows("制作视频"));
    }

    @Test
    public void anEmptyProgrammeShowsTheRetryTipAndReloadsWhenTapped() {
        JSONArray works = server.data.getJSONArray("works");
        // Removing seed work 5 leaves the brand programme empty. It is added back before the retry
        // tap, so the reload finds it.
        JSONObject brand = seed("works", 5);
        works.remove(brand);
        openTab(R.id.tab_2_tx);
        assertTrue(shows("超市周末大促"));
        tap(text("品牌专区"));
        assertTrue(shows("暂无内容，点击重试"));
        works.add(brand);
        tap(text("暂无内容，点击重试"));
        assertTrue(shows("品牌故事"));
    }
}
