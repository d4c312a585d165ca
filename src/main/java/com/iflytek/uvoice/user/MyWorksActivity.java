/*
 * Hosts the user's works through a MyWorksViewEntity controller, which gets the "loc_video" and
 * "from_type" extras (default -1). The right nav refreshes the current tab and the left nav closes
 * the screen only when no mode is active.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;

public class MyWorksActivity extends BaseTitleActivity {
    private MyWorksViewEntity viewEntity;
    /**
     * Only toggles the right label between "删除" and "编辑"; right-nav taps do not read it.
     */
    private boolean editMode = false;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            rightNavLabel.setText("删除");
        } else {
            rightNavLabel.setText("编辑");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return 2;
    }

    @Override
    protected BaseUiController createController() {
        int locVideo = -1;
        int fromType = -1;
        Intent intent = getIntent();
        if (intent != null) {
            locVideo = intent.getIntExtra("loc_video", -1);
            fromType = intent.getIntExtra("from_type", -1);
        }
        viewEntity = new MyWorksViewEntity(this, getApplication(), this, locVideo, fromType);
        return viewEntity;
    }

    @Override
    protected void onRightNavClick() {
        if(viewEntity != null)
        {
            viewEntity.refreshCurrentFragment();
        }
    }

    @Override
    public void onLeftNavClick() {
        // isEditing also restores the tab bar and may end a select mode, so it changes state even
        // when the screen stays open. A null result counts as not editing.
        Boolean ret = viewEntity.isEditing();
        if(ret == null)
        {
            ret = false;
        }
        // Only leave when no edit or selection mode was active.
        if (editMode||ret) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the right label to its non-edit text at startup.
        setEditMode(false);
    }
}
