/*
 * Title-bar screen whose content comes from a VirtualAnchorSelectViewEntity controller, built from
 * the intent's content text and category extras. Its layout id is 0, and the right navigation
 * button does nothing.
 */
package com.iflytek.uvoice.create;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Category;

public class VirtualAnchorSelectActivity extends BaseTitleActivity {
    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected BaseUiController createController() {
        setLeftIcon(R.drawable.sel_cross_back);
        return new VirtualAnchorSelectViewEntity(this, getApplication(), this, getIntent().getStringExtra("content"), (Category) getIntent().getSerializableExtra("category"));
    }

    @Override
    protected void onRightNavClick() {

    }
}
