/*
 * Hosts the video edit and pay flow. createController reads the template, price list, generated
 * video path, program and pre-login flag from the launching intent and builds a VideoPayPage from
 * them. If the intent is missing, or lacks either the template or the price list, it returns null
 * and no page is built.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 视频编辑
 */

public class VideoCreateActivity extends BaseTitleActivity {
    @Override
    protected BaseUiController createController() {
        VideoPayPage page = null;
        Intent intent = getIntent();
        if (intent != null) {
            VideoTemplate videoTemplate = (VideoTemplate) intent.getSerializableExtra("videotemplate");
            final String genVideoPath = intent.getStringExtra("genvideo_path");
            Video_price_listResult priceResult = (Video_price_listResult) intent.getSerializableExtra("priceresult");
            // Template and price list are both required; genVideoPath may be null and is passed on
            // as is.
            if (videoTemplate != null && priceResult != null) {
                // The program extra may be absent, in which case null is passed; pre_login
                // defaults to false.
                page = new VideoPayPage(this, UVoiceApplication.getInstance(), this, videoTemplate, (Prog) intent.getSerializableExtra("video_prog"), priceResult, genVideoPath, intent.getBooleanExtra("pre_login", false));
            }
        }
        return page;
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
