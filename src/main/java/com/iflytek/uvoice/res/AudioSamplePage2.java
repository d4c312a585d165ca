/*
 * Builds the audio-sample page by inflating its layout and placing a new VideoTabFragment into the
 * layout's container. The result and dialog callbacks do nothing, and the loading text is a fixed
 * string.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;

public class AudioSamplePage2 extends BaseUiController {
    public AudioSamplePage2(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected View createView() {
        View contentView = View.inflate(context, R.layout.activity_audiosample, null);
        FragmentManager fm = activity.getSupportFragmentManager();
        VideoTabFragment fragment = new VideoTabFragment();
        // commitAllowingStateLoss lets the swap go through even if the activity has already saved
        // its state, where a plain commit would throw.
        fm.beginTransaction().replace(R.id.rl_container, fragment).commitAllowingStateLoss();
        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onTimeout(LoadingDialog dialog, int timerId) {

    }

    @Override
    public CharSequence getLoadingText() {
        // A fixed label rather than a string resource, so it is not localised.
        return "视频配音";
    }
}
