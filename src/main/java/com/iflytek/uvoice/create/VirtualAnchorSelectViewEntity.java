/*
 * A tab host for speaker categories of type "2". It requests categories with CategoryQryRequest
 * and reads and writes that same list through ResultCache. Once the categories arrive, it builds
 * one tab per category. Each tab gets a VirtualAnchorSelectFragment, and the content text is
 * placed in that tab's params.
 */
package com.iflytek.uvoice.create;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.The.voice.of.God.R;
import com.iflytek.network.http.BaseHttpRequest;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.helper.ResultCache;
import com.iflytek.uvoice.http.request.CategoryQryRequest;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import java.util.List;

public class VirtualAnchorSelectViewEntity extends CategoryTabViewEntity {

    private String content;

    public VirtualAnchorSelectViewEntity(Context context, Application app, AnimationActivity activity, String content, Category category) {
        super(context, app, activity, category);
        this.content = content;
    }

    @Override
    public BaseFragment createFragment(Bundle params) {
        VirtualAnchorSelectFragment fragment = new VirtualAnchorSelectFragment();
        if (params != null) {
            params.putString("content", content);
        }
        return fragment;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCategoriesLoaded(BaseResponse response) {
        CategoryQryResult result = (CategoryQryResult) response;
        if (result.size() > 0) {
            setLoadState(false, false);
            categories = result.categories;
            buildTabs();
            addFragments(0);
            selectInitialTab();
        } else {
            setLoadState(true, false);
        }
        ResultCache.saveCategoryList(result, "2");
    }

    @Override
    public CharSequence getLoadingText() {
        return context.getString(R.string.anchor_tab_virtual);
    }

    @Override
    public List<Category> fetchCategories() {
        // Returns the cached categories, or null when nothing has been cached yet.
        CategoryQryResult result = ResultCache.getCategoryList("2");
        return result != null ? result.categories : null;
    }

    @Override
    public void onCategoriesReady() {

    }

    @Override
    public BaseHttpRequest createRequest() {
        return new CategoryQryRequest(this, "2", null);
    }
}
