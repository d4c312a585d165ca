package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.content.res.Configuration;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 本地视频合成完成：预览、支付并上传
 */
public class VideoSynthCompleteActivity extends BaseTitleActivity {
    @Override
    protected BaseUiController createController() {
        Intent intent = getIntent();
        VideoTemplate template = (VideoTemplate) intent.getSerializableExtra("name_videotemplate");
        String path = intent.getStringExtra("name_genvideo_path");
        // Both extras are required. Without them no page is created.
        if (template == null || path == null) {
            return null;
        }
        // The price result and upload path and url are optional and may be null.
        return new SynthCompletePage(this, UVoiceApplication.getInstance(), this,
                (Prog) intent.getSerializableExtra("name_videoprog"), template, path,
                (Video_price_listResult) intent.getSerializableExtra("name_video_price_result"),
                intent.getStringExtra("name_upload_video_path"), intent.getStringExtra("name_upload_video_url"));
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
        // Only forwarded once the page exists, together with the title bar.
        if (controller instanceof SynthCompletePage) {
            ((SynthCompletePage) controller).onOrientationChanged(newConfig, titleLayout);
        }
    }
}
