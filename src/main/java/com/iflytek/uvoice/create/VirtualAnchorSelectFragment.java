/*
 * Lists the speakers of one category in a paged XRecyclerView and returns the chosen one to the
 * host activity. On first visibility it reads a cached list through AppCache and shows it, then
 * always queries page 0 from the network. Later pages are requested through loadNextPage. Each
 * batch of speakers shown also sends a price request for the text in content, and the returned
 * amounts are copied into the Speaker objects. Picking an item finishes the activity with the
 * speaker, an optional price and the category. The select action opens a detail screen, whose
 * result is forwarded the same way.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SpeakersLoader;
import com.iflytek.uvoice.http.request.SpeakerPriceBatchCalcRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class VirtualAnchorSelectFragment extends BaseBusinessFragment implements View.OnClickListener, HttpResponseListener, AnchorSelectAdapter.OnAnchorClickListener, SpeakersLoader.SpeakersCallback {

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;
    private XRecyclerView anchorListView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * These three fields track the in-flight page-0 query, next-page query and price batch.
     * onHttpResult tells replies apart by comparing each reply's request with these fields, so a
     * reply whose request was replaced or set to null is ignored.
     */
    private SpeakersQryByCategRequest qryRequest;
    private SpeakersQryByCategRequest moreRequest;
    private SpeakerPriceBatchCalcRequest priceRequest;
    private AnchorSelectAdapter adapter;
    /**
     * Holds every speaker loaded so far plus the current page index. When it is null or empty,
     * nothing is on screen, so error states and a fresh page 0 may take over the view.
     */
    private SpeakersQryByCategResult speakersResult;
    /**
     * The text that prices are calculated for; when it is empty, no price request is sent.
     */
    private String content;
    private Category category;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.anchor_select_layout, null);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        emptyStub = (ViewStub) root.findViewById(R.id.emptyview_stub);

        anchorListView = (XRecyclerView) root.findViewById(R.id.anchor_select_xrv);
        layoutManager = new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false);
        anchorListView.setLayoutManager(layoutManager);
        anchorListView.setHasFixedSize(true);
        anchorListView.setLoadingMoreEnabled(true);
        // If loadNextPage sends no request, because speakersResult is missing or has no more
        // pages, b() is called on the list at once.
        anchorListView.setLoadingListener(new XRecyclerView.a_2() {

            @Override
            public void n_() {
                boolean hasMore = loadNextPage();
                if (!hasMore) {
                    anchorListView.b();
                }
            }
        });
    }

    /**
     * Builds the activity result: "speaker" always, "price" only when given, and "category". It
     * then finishes the activity with RESULT_OK.
     */
    private void finishWithSelection(Speaker speaker, Speaker_price_listResult priceResult) {
        Intent data = new Intent();
        data.putExtra("speaker", speaker);
        if (priceResult != null) {
            data.putExtra("price", priceResult);
        }
        data.putExtra("category", category);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Sends one batch with the speaker_no of each given speaker. priceRequest is reassigned
     * without cancelling the old request, so only the newest batch's reply is applied.
     */
    private void loadSpeakerPrices(ArrayList<Speaker> speakers) {
        if (speakers != null && speakers.size() > 0) {
            if (StringUtils.isNotEmpty(content)) {
                ArrayList<String> speakerNos = new ArrayList<String>();
                for (Speaker speaker : speakers) {
                    speakerNos.add(speaker.speaker_no);
                }
                priceRequest = new SpeakerPriceBatchCalcRequest(this, speakerNos, content);
                priceRequest.send(activity);
            }
        }
    }

    /**
     * show=true replaces the list with the empty view, showing a network or no-resource message.
     * show=false restores the list. If the empty view could not be inflated, show=true changes
     * nothing.
     */
    private void showErrorState(boolean show, boolean isNetworkExcp) {
        if (show) {
            inflateEmptyView();
            if (emptyText != null && emptyView != null) {
                if (isNetworkExcp) {
                    emptyText.setText(activity.getString(R.string.net_fail_tip));
                } else {
                    emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
                }
                anchorListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            anchorListView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void setAdapterData(ArrayList<Speaker> speakers) {
        adapter = new AnchorSelectAdapter(activity, speakers, this);

        anchorListView.setAdapter(adapter);
    }

    /**
     * A ViewStub can be inflated only once, so the stub reference is dropped afterwards and
     * emptyView serves later calls. Clicking the empty view retries the query through onClick.
     */
    private void inflateEmptyView() {
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    /**
     * Cancels any earlier page-0 query, then asks for page 0 with 20 items. The loading dialog
     * appears only when nothing is displayed and the fragment is visible, so a refresh over cached
     * data shows no dialog.
     */
    private void querySpeakers() {
        cancelQuery();
        qryRequest = new SpeakersQryByCategRequest(this,
                "1",
                category != null ? category.category_id : null, 0,
                20, true);
        qryRequest.send(activity);

        if (!hasSpeakers() && isVisible()) {
            showLoadingDialog(true, -1, 0);
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Posted by onFirstVisible after the cache read. Cached speakers are shown and priced
            // first, then a network query runs in every case.
            case 100010:
                if (speakersResult != null && speakersResult.size() > 0) {
                    setAdapterData(speakersResult.speakers);
                    loadSpeakerPrices(speakersResult.speakers);
                }
                querySpeakers();
                break;
            default:
                break;
        }
    }

    private void cancelQuery() {
        if (qryRequest != null) {
            qryRequest.cancel();
            qryRequest = null;
        }
    }

    private boolean hasSpeakers() {
        return speakersResult != null && speakersResult.size() > 0;
    }

    /**
     * Returns true only when a request for page mCurPageIndex + 1 was sent; for example, after
     * page 2 it asks for page 3. Any earlier next-page request is cancelled first.
     */
    private boolean loadNextPage() {
        boolean isSuccess = false;
        if (speakersResult != null && speakersResult.hasMore()) {
            cancelMoreRequest();
            moreRequest = new SpeakersQryByCategRequest(this,
                    "1", category != null ? category.category_id : null,
                    speakersResult.mCurPageIndex + 1,
                    20, false);
            moreRequest.send(activity);
            isSuccess = true;
        }
        return isSuccess;
    }

    private void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }

    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 result, int errorType) {
        // For page-0 and price replies, errorType 1 or 2 means failure and 0 means a reply to
        // parse. For next-page replies, any value other than 1 or 2 is parsed.
        if (result != null) {
            if (result.getHttpRequest() == qryRequest) {
                dismissLoadingDialog();
                // Failures show the error state only when no speakers are displayed, so cached
                // data stays visible after a failed refresh.
                if (errorType == 1) {
                    if (!hasSpeakers()) {
                        showErrorState(true, true);
                    }
                } else if (errorType == 2) {
                    if (!hasSpeakers()) {
                        showErrorState(true, true);
                    }
                } else if (errorType == 0) {
                    SpeakersQryByCategResult speakersResult = (SpeakersQryByCategResult) result;
                    if (speakersResult.requestSuccess()) {
                        if (speakersResult.size() > 0) {
                            // A fresh page 0 is displayed only when nothing is shown yet. If
                            // cached speakers are already on screen, the reply is only written to
                            // the cache below.
                            if (!hasSpeakers()) {
                                showErrorState(false, true);
                                this.speakersResult = speakersResult;
                                this.speakersResult.mCurPageIndex = 0;
                                setAdapterData(this.speakersResult.speakers);
                                loadSpeakerPrices(this.speakersResult.speakers);
                            }
                        } else {
                            if (!hasSpeakers()) {
                                showErrorState(true, false);
                            }
                        }

                        // Saved even when the reply is empty, which replaces the cached list for
                        // this category.
                        if (category != null) {
                            AppCache.saveVirtualAnchorsByCategory(speakersResult, category.category_id);
                        }
                    } else {
                        if (!hasSpeakers()) {
                            showErrorState(true, false);
                        }
                    }
                }
            } else if (result.getHttpRequest() == moreRequest) {
                if (errorType == 1) {
                    showToast(R.string.network_exception_retry_later);
                    anchorListView.a(-1);
                } else if (errorType == 2) {
                    showToast(R.string.network_timeout);
                    anchorListView.a(-1);
                } else {
                    SpeakersQryByCategResult speakersResult = (SpeakersQryByCategResult) result;
                    if (speakersResult.requestSuccess()) {
                        if (speakersResult.size() > 0) {
                            // New rows are appended to speakersResult and the adapter is
                            // refreshed. mCurPageIndex takes the page index of the request that
                            // produced them, or 0 if that request has been cleared.
                            this.speakersResult.addList(speakersResult.speakers);
                            this.speakersResult.mCurPageIndex = (moreRequest != null) ? moreRequest.pageIndex : 0;
                            adapter.notifyDataSetChanged();
                            if (!this.speakersResult.hasMore()) {
                                anchorListView.b();
                            } else {
                                anchorListView.a(1);
                            }

                            // Only the new page is priced, so the batch stays small, and earlier
                            // pages keep the amounts they already have.
                            loadSpeakerPrices(speakersResult.speakers);

                            if (category != null) {
                                AppCache.saveVirtualAnchorsByCategory(this.speakersResult, category.category_id);
                            }
                        } else {
                            anchorListView.b();
                        }
                    } else {
                        showToast(speakersResult.getMessage());
                        anchorListView.a(0);
                    }
                }
            } else if (result.getHttpRequest() == priceRequest) {
                // Cleared first, so this reply is handled once and a later loadSpeakerPrices
                // starts from an empty field.
                cancelPriceRequest();
                if (errorType == 0) {
                    Speaker_price_batch_calcResult priceResult = (Speaker_price_batch_calcResult) result;
                    if (priceResult.requestSuccess() && priceResult.size() > 0) {
                        // Every loaded speaker is matched by speaker_no against speaker_id. A
                        // matched price is removed, so later speakers scan fewer entries. The
                        // break right after remove stops the for-each loop before its iterator
                        // advances over the changed list.
                        for (Speaker speaker : speakersResult.speakers) {
                            for (SpeakerPrice priceInfo : priceResult.speakerPrices) {
                                if (speaker != null && speaker.speaker_no != null
                                        && speaker.speaker_no.equals(priceInfo.speaker_id)) {
                                    speaker.calc_real_amount = priceInfo.real_amount;
                                    speaker.calc_source_amount = priceInfo.source_amount;
                                    speaker.number_desc_info = priceInfo.desc_info;
                                    priceResult.speakerPrices.remove(priceInfo);
                                    break;
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestCode) {
    }

    @Override
    public void onPlayClick(Speaker speaker, int position) {
        // Only when playAudio returns 1 does the adapter get the selected row and current media;
        // other return values leave the adapter untouched.
        if (speaker != null && StringUtils.isNotEmpty(speaker.audio_url)) {
            int playRet = playAudio(speaker.audio_url, position, 0);
            if (playRet == 1) {
                adapter.setSelectedPosition(position);
                adapter.setCurrentMedia(currentMedia);
            }
        }
    }

    /**
     * Unlike the page-0 reply in onHttpResult, this callback replaces the displayed list on every
     * success and shows every error, whether or not speakers are already displayed.
     */
    @Override
    public void onSpeakersLoaded(SpeakersQryByCategResult speakersResult, int errorType) {
        dismissLoadingDialog();
        if (errorType == 1) {
            showErrorState(true, true);
        } else if (errorType == 2) {
            showErrorState(true, true);
        } else if (errorType == 0) {
            if (speakersResult.requestSuccess()) {
                if (speakersResult.size() > 0) {
                    showErrorState(false, true);
                    this.speakersResult = speakersResult;
                    this.speakersResult.mCurPageIndex = 0;
                    setAdapterData(this.speakersResult.speakers);
                    loadSpeakerPrices(this.speakersResult.speakers);
                } else {
                    showErrorState(true, false);
                }
            } else {
                showErrorState(true, false);
            }
        }
    }

    @Override
    public void onItemClick(Speaker speaker, int position) {
        if (speaker != null) {
            finishWithSelection(speaker, null);
            // finish() does not destroy the activity at once, so playback is still stopped after
            // the result is set.
            stopPlayback();
        }
    }

    @Override
    public void onSelectClick(Speaker speaker, int position) {
        if (speaker != null && activity != null) {
            // The detail screen gets the whole loaded list and the tapped index. Request code 1
            // routes its result to onActivityResult.
            Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
            intent.putExtra("speakers", speakersResult.speakers);
            intent.putExtra("index", position);
            intent.putExtra("forselectanchor", true);
            startWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
            stopPlayback();
        }
    }

    @Override
    protected void onFirstVisible() {
        // Runs only when nothing is loaded. The runnable reads the cache for the category and
        // posts message 100010, which handleCustomMessage handles.
        if (speakersResult == null || speakersResult.size() <= 0) {
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    if (category != null) {
                        speakersResult = AppCache.getVirtualAnchorsByCategory(category.category_id);
                    }
                    handler.sendEmptyMessage(100010);
                }
            });
        }
    }

    @Override
    protected void onPlaying() {
        super.onPlaying();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The chosen speaker is read from the "speakers" extra and its price from "price";
            // both go straight to finishWithSelection.
            Speaker speaker = (Speaker) data.getSerializableExtra("speakers");
            Speaker_price_listResult priceResult = (Speaker_price_listResult) data.getSerializableExtra("price");
            finishWithSelection(speaker, priceResult);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog cancels the page-0 query only when the dialog's request
        // code is 0.
        if (((LoadingDialog) dialog).getRequestCode() == 0) {
            cancelQuery();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            querySpeakers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content and category come from the arguments. Without them, prices are skipped and
        // queries carry a null category_id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
            category = (Category) bundle.getSerializable("category");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (speakersResult != null && speakersResult.size() <= 0) {
        }
    }

    @Override
    protected void onPlaybackComplete() {
        super.onPlaybackComplete();
        if (adapter != null) {
            // Clears the adapter's current media before the refresh, so the rows redraw without
            // it.
            adapter.setCurrentMedia(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setCurrentMedia(null);
        }
    }

    @Override
    protected void onPlayOpening() {
        super.onPlayOpening();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayPaused() {
        super.onPlayPaused();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
