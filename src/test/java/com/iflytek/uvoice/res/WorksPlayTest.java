package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.lg.lrcview_master.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WorksPlayTest extends ResJobTest {
    /**
     * Three sentences, each ending in "。". The tests expect the first and last of them as separate
     * highlighted rows.
     */
    private static final String TEXT = "本周末全场商品八折起。新鲜水果买一送一。欢迎新老顾客光临选购。";

    /** The row of the text panel drawn in the highlight colour. */
    private String highlightedRow() {
        int highlight = RuntimeEnvironment.getApplication().getResources().getColor(R.color.lrc_heightlight_color);
        String[] row = {null};
        // The bitmap matches the 360x800 dp screen set in the class configuration.
        first(decor(), LrcView.class).draw(new Canvas(Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == highlight) {
                    row[0] = text;
                }
            }
        });
        return row[0];
    }

    private void shareIcon() {
        host.top().findViewById(com.iflytek.commonactivity.R.Id.right_nav_icon).performClick();
    }

    /**
     * Polls for up to 3000 ms until the newest dialog contains the text.
     */
    private boolean dialogShows(String text) {
        return host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog()).contains(text), 3000);
    }

    @Test
    public void aSamplePlaysWithItsTextRowsSeeksSharesAndMakesTheSame() {
        seed("works", 0).put("works_text", TEXT);
        playable(server.host() + "media/voice/works/1001.mp3", 6000);
        openTab(R.id.tab_2_tx);
        assertTrue(shows("超市周末大促"));
        tap(text("超市周末大促"));
        assertTrue(host.runUntil(() -> host.top() instanceof WorksPlayActivity, 1000));
        // The 6000 ms length given to the clip shows as "00:06".
        assertTrue(shows("00:06"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("超市周末大促", "欢乐时光", "小燕")));
        // Before any seek, the first sentence of the text is the highlighted row.
        assertTrue(host.runUntil(() -> "本周末全场商品八折起。".equals(highlightedRow()), 1000));

        View seekBar = shown(R.id.seekbar);
        // Targets 80% of the track width inside the padding. With the 6000 ms clip that seeks to
        // about 4800 ms, inside the last sentence.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 5, t, t);
        touch(seekBar, MotionEvent.ACTION_UP, x, 5, t, t + 50);
        assertTrue(host.runUntil(() -> "欢迎新老顾客光临选购。".equals(highlightedRow()), 2000));

        shareIcon();
        assertTrue(dialogShows("分享到"));
        ShadowDialog.getLatestDialog().dismiss();

        shown(R.id.create_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 1000));
        assertTrue(shows("欢乐时光"));
        assertTrue(host.texts().contains("小燕"));
        // Making the same work carries the sample's full text into the editor.
        assertEquals(TEXT, ((EditText) host.top().findViewById(R.id.edittext)).getText().toString());
    }

    @Test
    public void sharingMyWorkWhoseTextWasNotCheckedAsksTheServerWhichRefusesASensitiveWord() {
        JSONObject mine = new JSONObject();
        mine.put("id", "5001");
        mine.put("works_name", "我的开业广告");
        mine.put("works_text", "全城最便宜，欢迎光临。");
        mine.put("audio_url", server.host() + "media/voice/works/1003.mp3");
        // -1 marks the text as not yet checked, so sharing asks the server first.
        mine.put("sensitive_exist", -1);
        openHome();
        host.launch(new Intent(host.top(), WorksPlayActivity.class).putExtra("works", new UserWorks(mine)));
        assertTrue(shows("我的开业广告"));
        shareIcon();
        assertTrue(dialogShows("对不起，检测到合成内容中包含敏感词“最便宜”，无法进行分享"));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("分享失败"));
    }

    private void follow(String link) {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void uvoiceLinksReachTheWorkSpeakerCreateAndVideoScreens() {
        openHome();
        // An unknown path falls back to Home.
        follow("uvoice://x/unknown?id=1");
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));

        follow("uvoice://x/workdetail?id=1002");
        assertTrue(host.runUntil(() -> host.top() instanceof WorksPlayActivity, 1000));
        assertTrue(shows("生鲜特价"));
        host.top().finish();

        follow("uvoice://x/speakerdetail?id=xiaofeng");
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorDetailActivity, 1000));
        assertTrue(shows("沉稳大气的男声，适合品牌宣传。"));
        host.top().finish();

        // The text is encoded so the Chinese survives as a query parameter.
        follow("uvoice://x/create?speakerid=nannan&text=" + Uri.encode("欢迎光临"));
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 1000));
        assertTrue(shows("楠楠"));
        assertEquals("欢迎光临", ((EditText) host.top().findViewById(R.id.edittext)).getText().toString());
        host.top().finish();

        follow("uvoice://x/videodetail?id=701");
        assertTrue(host.runUntil(() -> host.top() instanceof VideoDetailActivity, 1000));
        assertTrue(shows("新春祝福"));
    }
}
