package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 视频作品详情
 */
public class VideoWorksDetailActivity extends BaseTitleActivity {
    @Override
    protected BaseUiController createController() {
        // The key must match, spelling included, what the sender puts in the intent.
        VideoWorks works = (VideoWorks) getIntent().getSerializableExtra("vodeo_works_detail");
        if (works == null) {
            return null;
        }
        return new VideoWorkDetailPage(this, UVoiceApplication.getInstance(), this, works);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only when the detail page was created.
        if (controller instanceof VideoWorkDetailPage) {
            ((VideoWorkDetailPage) controller).onOrientationChanged(newConfig, titleLayout);
        }
    }
}
