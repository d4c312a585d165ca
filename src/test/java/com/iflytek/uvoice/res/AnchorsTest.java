package com.iflytek.uvoice.res;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.create.CreateWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AnchorsTest extends ResJobTest {

    @Test
    public void anchorsArePagedWithVoicePreviewAndTheirDetailSwipesToTheNextAndMakesWithThem() {
        for (int i = 1; i <= 20; i++) {
            JSONObject s = (JSONObject) seed("speakers", 3).clone();
            s.put("speaker_no", "extra" + i);
            s.put("speaker_name", "主播" + i);
            server.data.getJSONArray("speakers").add(s);
        }
        for (String voice : new String[] {"xiaoyan", "xiaofeng", "zhangwei"}) {
            playable(server.host() + "media/voice/speaker/" + voice + ".mp3", 3000);
        }
        openTab(R.id.tab_3_tx);
        assertTrue(shows("小燕"));
        View list = shown(R.id.virtualanchor_tab_rv);
        assertTrue(host.runUntil(() -> {
            drag(list, 10, 600, 10, 20);
            return host.texts().contains("没有更多了");
        }, 8000));
        assertTrue(host.texts().contains("主播20"));
        drag(list, 10, 20, 10, 3000);

        View play = shown(R.id.play);
        play.performClick();
        assertTrue(host.runUntil(() -> play.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE, 1000));

        tap(text("小燕"));
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorDetailActivity, 1000));
        assertTrue(shows("亲切自然的女声，适合促销广告和店铺宣传。"));
        assertTrue(shows("超市周末大促"));
        assertTrue(host.texts().contains("100字以内免费"));

        ViewGroup gallery = (ViewGroup) shown(R.id.gallery);
        float step = gallery.getChildAt(1).getLeft() - gallery.getChildAt(0).getLeft();
        drag(gallery, gallery.getWidth() / 2f, 20, gallery.getWidth() / 2f - step, 20);
        assertTrue(shows("沉稳大气的男声，适合品牌宣传。"));
        assertTrue(shows("生鲜特价"));
        assertTrue(host.texts().contains("50字以内免费"));
        shown(R.id.create_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 1000));
        assertTrue(shows("小峰"));

        host.top().finish();
        host.run(100);
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));
        host.top().findViewById(R.id.tv_realtab).performClick();
        assertTrue(shows("真人主播配音需联系客服定制，价格以主播报价为准"));
        assertTrue(shows("张伟"));
        tap(text("张伟"));
        assertTrue(host.runUntil(() -> host.top() instanceof VirtualAnchorDetailActivity, 1000));
        assertTrue(shows("专业配音演员，磁性浑厚。"));
        assertTrue(shows("品牌故事"));
        shown(R.id.create_btn).performClick();
        assertTrue(host.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog())
                .containsAll(java.util.Arrays.asList("淘宝店铺", "微信", "QQ")), 1000));
    }
}
