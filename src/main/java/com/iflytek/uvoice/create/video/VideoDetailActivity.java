/*
 * Chooses the detail controller for a video template. The template comes from the intent extra,
 * or, for a link that has data but no extra, is built from the link's id query parameter and
 * treated as type "0". Template type "1" gets a LocalVideoDetailPage, type "0" a
 * VideoDetailFragment, and any other type leaves the controller null. Configuration changes are
 * forwarded, with the title layout, to whichever of the two controller types is active.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.res.VideoPlayPage;

public class VideoDetailActivity extends BaseTitleActivity {
    @Override
    protected BaseUiController createController() {
        VideoPlayPage controller = null;
        VideoTemplate videoTemplate = (VideoTemplate) getIntent().getSerializableExtra("video_template");
        final Prog prog = (Prog) getIntent().getSerializableExtra("video_prog");
        // The URI is consulted only when no serialized template arrived; a link without an id
        // query parameter yields a template whose id is null.
        if (videoTemplate == null && getIntent().getData() != null) {
            videoTemplate = new VideoTemplate();
            videoTemplate.id = getIntent().getData().getQueryParameter("id");
            videoTemplate.template_type = "0";
        }
        if (videoTemplate != null) {
            if ("1".equals(videoTemplate.template_type)) {
                // needrequest defaults to true when the extra is absent, in both branches.
                controller = new LocalVideoDetailPage(this, UVoiceApplication.getInstance(), this, prog, videoTemplate, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
            } else if ("0".equals(videoTemplate.template_type)) {
                controller = new VideoDetailFragment(this, UVoiceApplication.getInstance(), this, prog, videoTemplate, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
            }
        }
        return controller;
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
        // A null controller, or a type other than these two, matches neither instanceof check and
        // gets nothing forwarded.
        if (controller instanceof VideoDetailFragment) {
            ((VideoDetailFragment) controller).applyOrientation(newConfig, titleLayout);
        } else if (controller instanceof LocalVideoDetailPage) {
            ((LocalVideoDetailPage) controller).onConfigChanged(newConfig, titleLayout);
        }
    }

}
