/*
 * Inflates the video creation layout, sets up its XRecyclerView as a vertical linear list with
 * load-more disabled, and registers itself as the click listener of the create button.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class VideoCreateFragment extends BaseFragment implements View.OnClickListener {
    private ViewStub failedViewStub;

    private View contentLayout;
    private TextView createButton;
    private XRecyclerView listView;

    private LinearLayoutManager layoutManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.videocreate_layout, null);
        contentLayout = mRootView.findViewById(R.id.contentlayout);
        createButton = (TextView) mRootView.findViewById(R.id.create_btn);
        listView = (XRecyclerView) mRootView.findViewById(R.id.listview);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        // With fixed size off, the list may re-measure its own bounds when its content changes.
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        listView.setLoadingMoreEnabled(false);
        listView.c();

        createButton.setOnClickListener(this);

        // Held as a ViewStub, so the failure layout is not built until something inflates it.
        failedViewStub = (ViewStub) mRootView.findViewById(R.id.query_failed_view_stub);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v == createButton) {
        }
    }
}
