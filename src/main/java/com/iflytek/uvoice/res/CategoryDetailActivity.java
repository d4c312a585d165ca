/*
 * Hosts a CategoryWorksFragment as the controller for the Category passed as the serializable
 * extra "extra_category".
 */
package com.iflytek.uvoice.res;

import android.content.Intent;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Category;
import com.iflytek.uvoice.UVoiceApplication;

public class CategoryDetailActivity extends BaseTitleActivity {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * Returns null when the intent or the category extra is missing, so no fragment is created in
     * that case.
     */
    @Override
    protected BaseUiController createController() {
        Intent intent = getIntent();
        if (intent != null) {
            Category category = (Category) intent.getSerializableExtra("extra_category");
            if (category != null) {
                return new CategoryWorksFragment(
                        this, 
                        UVoiceApplication.getInstance(), 
                        this, 
                        category);
            }
        }
        return null;
    }

    /**
     * The right navigation button has no action here.
     */
    @Override
    protected void onRightNavClick() {
    }
}
