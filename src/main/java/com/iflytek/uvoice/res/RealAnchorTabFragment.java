/*
 * Anchor tab for the real-anchor category, built on the base anchor tab. It shows a tips line and
 * lists speakers from the cached real-anchor result under category 2. It also tracks the time the
 * tab is visible with paired begin and end events.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.The.voice.of.God.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class RealAnchorTabFragment extends BaseAnchorTabFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The tips text is applied after the base class has built the content view.
        View view = super.createContentView(inflater, container, savedInstanceState);
        tipsView.setText(R.string.realanchor_tips);
        tipsView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> arg0) {
        // Builds the same adapter type as other anchor lists, passing false as its last argument.
        return new VirtualAnchorAdapter(
                activity, arg0, this, false);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            onUserShow();
            EventTracker.beginEvent(activity, "0702000_06");
        } else {
            onUserHide();
            EventTracker.endEvent(activity, "0702000_07", "0702000_06");
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        EventTracker.beginEvent(activity, "0702000_06");
    }

    @Override
    public SpeakersQryByCategResult loadData() {
        return AppCache.getRealAnchors();
    }

    @Override
    public String getCategory() {
        return "2";
    }
}
