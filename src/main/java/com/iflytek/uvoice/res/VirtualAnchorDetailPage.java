/*
 * Speaker detail page over a list of speakers. It shows the selected speaker and that speaker's
 * works in an XRecyclerView, plays the speaker sample or a work, and loads further works pages as
 * the list reaches its end. onSpeakerClick either reuses a speaker already fetched (hasRequest) or
 * calls requestSpeaker. Every HTTP reply comes through onHttpResult, which compares the reply's
 * request to the four request fields, so a canceled or replaced request's reply is ignored. Works
 * and price lists are kept per speaker_no in worksCache and priceCache, and works also through
 * ResultCache. Request code 0 marks a reply with data; codes 1 and 2 mark failures.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.ResultCache;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakerWorksQryRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorDetailAdatper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主播详情页面
 * 
 */
public class VirtualAnchorDetailPage extends BasePlayerController implements
		View.OnClickListener, HttpResponseListener, VirtualAnchorDetailAdatper.SpeakerWorkActionListener ,XRecyclerView.a_2{
	/**
	 * When true, the create button returns the speaker and price to the calling activity instead
	 * of opening the creation screen.
	 */
	private boolean returnResult = false;

	private ViewStub failedViewStub;

	private View failedView;

	private TextView failedTipText;

	// 主播作品列表
	private XRecyclerView recyclerview;
	private LinearLayoutManager linearLayoutManager;
	// 对应的主播
	private Speaker speaker;
	/**
	 * The entry at speakerIndex is replaced by the fully fetched speaker in onSpeakerResult.
	 */
	private ArrayList<Speaker> speakers;
	private	int		speakerIndex;		//当前主播在列表中的索引

	private TextView createButton; // 制作声音按钮

	private SpeakerQryRequest speakerRequest;
	private SpeakerWorksQryRequest worksRequest, moreWorksRequest;
	private SpeakerPriceListRequest priceRequest;

	private VirtualAnchorDetailAdatper adapter;
	/**
	 * Accumulated works pages of the current speaker. It is the same object stored in worksCache,
	 * so pages added by onMoreWorksResult show up in the cache too.
	 */
	private SpeakerWorksQryResult worksResult;

	private Map<String, SpeakerWorksQryResult> worksCache = new HashMap<String, SpeakerWorksQryResult>();

	private Map<String, Speaker_price_listResult> priceCache = new HashMap<String, Speaker_price_listResult>();

	private View contentLayout;

	public VirtualAnchorDetailPage(Context context, Application app,
			AnimationActivity activity, ArrayList<Speaker> speakers,
			int speakerIndex, boolean returnResult) {
		super(context, app, activity);
		this.speakers = speakers;
		this.speakerIndex = speakerIndex;
		// An out-of-range index leaves speaker null, and most methods then return early or do
		// nothing; speakers itself must not be null.
		if(this.speakerIndex >= 0 && this.speakerIndex < this.speakers.size()) {
			speaker = this.speakers.get(this.speakerIndex);
		}
		this.returnResult = returnResult;
	}
	
	/**
	 * Looks in worksCache first, then in ResultCache, and only then requests page 0 of 20 works.
	 * Empty results are never cached, so an empty cache entry always falls through to the network.
	 */
	private void loadWorks() {
		if (speaker == null) {
			return;
		}

		SpeakerWorksQryResult result = worksCache.get(speaker.speaker_no);
		if (result == null || result.size() <= 0) {
			// 读取缓存
			result = ResultCache.getSpeakerWorks(speaker.speaker_no);

			if (result != null && result.size() > 0) {
				worksCache.put(speaker.speaker_no, result);
			}
		}

		if (result != null && result.size() > 0) {
			dismissDialog();
			worksResult = result;
			showWorks(null, worksResult.works);
		} else {
			// Cancels the previous request so that only the newest one still matches in
			// onHttpResult.
			cancelWorksRequest();
			worksRequest = new SpeakerWorksQryRequest(this, 0,
					20, true, speaker.speaker_no);
			worksRequest.send(context);
		}
	}

	private void cancelWorksRequest() {
		if (worksRequest != null) {
			worksRequest.cancel();
			worksRequest = null;
		}
	}

	/**
	 * Requests the page after mCurPageIndex. It returns false when there is no speaker, no works
	 * result or no further page; n_ relies on that result.
	 */
	private boolean loadMoreWorks() {
		boolean loadMore = false;
		if (speaker != null && worksResult != null && worksResult.hasMore()) {
			moreWorksRequest = new SpeakerWorksQryRequest(this,
					worksResult.mCurPageIndex + 1,
					20, false,
					speaker.speaker_no);
			moreWorksRequest.send(context);

			loadMore = true;
		}

		return loadMore;
	}

	private void onCreateWorkClick() {

		if (this.speaker == null) {
			return;
		}
		HashMap<String,String> mapEvent = new HashMap<String,String>();
		mapEvent.put("sp_n", speaker.speaker_name);
		mapEvent.put("sp_id", speaker.speaker_no);
		mapEvent.put("i", String.valueOf(speakerIndex));
		// Type 1 either returns the speaker to the caller or opens CreateWorkActivity, and type 2
		// shows a PlatformDialog with the shop URL. Any other type does nothing. The price extra
		// is null when the price list has not arrived.
		if (speaker.speaker_type == 1) {
			if (returnResult) {
				Intent i = new Intent();
				i.putExtra("speakers", speaker);
				i.putExtra("price", priceCache.get(speaker.speaker_no));
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
				stopIfActive();
			} else {
				Intent intent = CreateWorkActivity.createIntent(context, null,
						speaker, null, 0, null, null, null,
				priceCache.get(speaker.speaker_no));
				intent.putExtra("fromtype", 2);
				activity.startWithAnim(intent, R.anim.push_left_in,
						R.anim.push_right_out);
				stopIfActive();
			}
			EventTracker.reportEventWithParams(context, "0703006_01", mapEvent);
		} else if (speaker.speaker_type == 2) {
			new PlatformDialog(context, speaker.shop_mobile_url).show();
			EventTracker.reportEventWithParams(context, "0704006_01", mapEvent);
		}
	}

	private void initViews(View root) {
		contentLayout = root.findViewById(R.id.content_layout);
		recyclerview = (XRecyclerView)root.findViewById(R.id.recyclerview);
		createButton = (TextView) root.findViewById(R.id.create_btn);
		linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerview.setHasFixedSize(false);
		recyclerview.setLayoutManager(linearLayoutManager);
		recyclerview.setLoadingMoreEnabled(true);
		recyclerview.setLoadingListener(this);
		recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (null != speaker && newState == RecyclerView.SCROLL_STATE_IDLE){
					if(2 == speaker.speaker_type){
						EventTracker.reportEvent(context, "0704001_02");
					}else if(1 == speaker.speaker_type){
						EventTracker.reportEvent(context, "0703001_02");
					}
				}
			}
		});
		createButton.setOnClickListener(this);

		// Sets the create button's text for the speaker's type; the failure view stub is inflated
		// only on the first failure.
		registerReceivers();
		failedViewStub = (ViewStub) root
				.findViewById(R.id.query_failed_view_stub);
	}

	/**
	 * The first call creates the adapter with whatever it is given, possibly null. Later calls
	 * replace only non-null arguments, so showWorks(null, works) keeps the speaker header that is
	 * already shown.
	 */
	private void showWorks(Speaker speaker, ArrayList<Works> works) {
		if (adapter == null) {
			adapter = new VirtualAnchorDetailAdatper(context, speakers, works, speakerIndex, speaker, this);
			recyclerview.setAdapter(adapter);
		} else {
			if (speaker != null) {
				adapter.setSpeaker(speaker);
			}
			if (works != null) {
				adapter.setWorks(works);
			}
		}
	}

	private void showFailed(boolean failed, boolean netError) {
		if (failed) {
			// Inflates the failure view the first time it is needed; if the stub is missing, no
			// failure view is shown and the content stays visible.
			unregisterReceivers();
			if (failedTipText != null && failedView != null) {
				if (netError) {
					failedTipText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					failedTipText.setText(activity
							.getString(R.string.no_resource_try_click_again));
				}

				contentLayout.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			if (failedView != null) {
				failedView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 主播返回结果
	 */
	private void onSpeakerResult(HttpResponse2 response, int requestCode) {
		// Codes 1 and 2 are request failures and are both reported with the network-error text.
		if (requestCode == 1) {
			dismissDialog();
			showFailed(true, true);
		} else if (requestCode == 2) {
			dismissDialog();
			showFailed(true, true);
		} else {
			// 主播返回
			SpeakerQryResult result = (SpeakerQryResult) response;
			if (result.requestSuccess() && result.speaker != null) {
				showFailed(false, false);
				speaker = result.speaker;
				// hasRequest lets later clicks on this speaker skip the speaker request.
				speaker.hasRequest = true;
				speakers.remove(speakerIndex);
				speakers.add(speakerIndex, speaker);
				registerReceivers();

				showWorks(speaker, null); // 先显示主播信息，作品正在加载
				loadWorks();
				loadPrices();

				// 主播加载完成以后自动开始播放
				onSpeakerPlayClick(speaker, 0);
			} else {
				dismissDialog();
				showFailed(true, false);
			}
		}
	}

	/**
	 * 作品列表返回
	 */
	private void onWorksResult(HttpResponse2 response, int requestCode) {
		// Error codes only dismiss the dialog; the list is left as it was.
		dismissDialog();

		if (requestCode == 0) {
			SpeakerWorksQryResult result = (SpeakerWorksQryResult) response;
			if (result.requestSuccess() && result.size() > 0) {
				worksResult = result;

				// 保存数据
				ResultCache.saveSpeakerWorks(worksResult, speaker.speaker_no);
				worksCache.put(speaker.speaker_no, worksResult);
				recyclerview.a();
				showWorks(null, worksResult.works);
				if (!worksResult.hasMore()) {
					recyclerview.b();
				} else {
					recyclerview.a(1);
				}
			} else if (result.requestSuccess()) {
				// Clearing worksResult makes loadMoreWorks return false for this speaker.
				worksResult = null;
				showWorks(null, new ArrayList<Works>());
				recyclerview.b();
			}
		}
	}

	/**
	 * 加载更多作品
	 */
	private void onMoreWorksResult(HttpResponse2 response, int requestCode) {
		if (requestCode == 1) {
			notifyActivity(R.string.network_exception_retry_later);
			recyclerview.a(-1);
		} else if (requestCode == 2) {
			notifyActivity(R.string.network_timeout);
			recyclerview.a(-1);
		} else {
			SpeakerWorksQryResult result = (SpeakerWorksQryResult) response;
			if (result.requestSuccess()) {
				if (result.size() > 0) {
					worksResult.addList(result.works);
					// Example: page 0 is loaded, n_ requests page 1, and its 20 works are appended
					// with mCurPageIndex set to 1. The next request then asks for page 2.
					worksResult.mCurPageIndex = moreWorksRequest != null ? moreWorksRequest.pageIndex
							: 0;
					adapter.notifyDataSetChanged();

					if (!worksResult.hasMore()) {
						recyclerview.b();
					} else {
						recyclerview.a(1);
					}

					worksCache.put(speaker.speaker_no, worksResult);
				} else {
					recyclerview.b();
				}
			} else {
				notifyActivityMessage(result.getMessage());
				recyclerview.a(0);
			}
		}
	}

	private void onPriceResult(HttpResponse2 response, int requestCode) {
		// The field is cleared first, so another reply for this request no longer matches in
		// onHttpResult.
		cancelPriceRequest();

		if (requestCode == 0) {
			Speaker_price_listResult result = (Speaker_price_listResult) response;
			if (result.requestSuccess() && result.size() > 0) {
				SpeakerPrice first = result.speakerPrices.get(0);
				// The list is attached only if its first entry belongs to the current speaker, so
				// prices that arrive after switching speakers are not attached to the new speaker.
				if (first != null && first.speaker_id != null
						&& first.speaker_id.equals(speaker.speaker_no)) {
					speaker.realPrices = result.speakerPrices;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// 更新缓存
					priceCache.put(speaker.speaker_no, result);
				}
			}
		}
	}

	private void registerReceivers() {
		if (speaker != null) {
			if (speaker.speaker_type == 1) {
				// 虚拟主播
				createButton.setText(R.string.create_withvirtualanchor_tips);
			} else if (speaker.speaker_type == 2) {
				// 真人主播
				createButton.setText(R.string.create_withrealanchor_tips);
			}
		}
	}

	private void unregisterReceivers() {
		if (failedView == null && failedViewStub != null) {
			failedView = failedViewStub.inflate();
			failedTipText = (TextView) failedView.findViewById(R.id.empty_image);
			failedView.setOnClickListener(this);
			failedViewStub = null;
		}
	}

	// 刷新主播信息
	private void requestSpeaker() {
		if (speaker != null) {
			cancelSpeakerRequest();
			speakerRequest = new SpeakerQryRequest(this, speaker.speaker_no);
			speakerRequest.send(context);

			showLoadingDialog(-1, true, 0);
		}
	}

	private void cancelSpeakerRequest() {
		if (speakerRequest != null) {
			speakerRequest.cancel();
			speakerRequest = null;
		}
	}

	private void loadPrices() {
		if (speaker == null) {
			return;
		}

		// Only type-1 speakers get prices.
		if(speaker.speaker_type != 1) {
			return;
		}
		
		Speaker_price_listResult result = priceCache.get(speaker.speaker_no);
		if (result != null && result.size() > 0) {
			// 更新价格
			speaker.realPrices = result.speakerPrices;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			cancelPriceRequest();
			priceRequest = new SpeakerPriceListRequest(this, speaker.speaker_no,
					20, 0);
			priceRequest.send(context);
		}
	}

	private void cancelPriceRequest() {
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int requestCode) {
		// Requests are matched by identity, and a reply matching none of the fields is dropped.
		if (response.getHttpRequest() == speakerRequest) {
			onSpeakerResult(response, requestCode);
		} else if (response.getHttpRequest() == worksRequest) {
			onWorksResult(response, requestCode);
		} else if (response.getHttpRequest() == moreWorksRequest) {
			onMoreWorksResult(response, requestCode);
		} else if (response.getHttpRequest() == priceRequest) {
			onPriceResult(response, requestCode);
		}
	}

	@Override
	public void onTimeout(LoadingDialog loadingDialog, int requestCode) {
	}

	@Override
	public void onSpeakerClick(Speaker spk, int position) {
		// Switches to the clicked speaker, stops playback and cancels both works requests. The
		// price request is replaced later by loadPrices.
		if (spk != null) {
			speakerIndex = position;
			speaker = spk;
			registerReceivers();
			stopIfActive();
			cancelWorksRequest();
			if (moreWorksRequest != null) {
				moreWorksRequest.cancel();
				moreWorksRequest = null;
			}

			if (speaker.hasRequest) {
				loadWorks();
				loadPrices();

				// 主播加载完成以后自动开始播放
				onSpeakerPlayClick(speaker, 0);
			} else {
				requestSpeaker();
			}
		}
	}

	@Override
	public void onWorkClick(Works works, int position) {
		if (works != null && StringUtils.isNotEmpty(works.audio_url)) {
			HashMap<String,String> mapEvent = new HashMap<String,String>();
			if(speaker != null) {
				mapEvent.put("sp_n", speaker.speaker_name);
				mapEvent.put("sp_id", speaker.speaker_no);				
			}
			mapEvent.put("au_tp_id", works.works_id);
			mapEvent.put("au_tp_n", works.works_name);
			mapEvent.put("i", String.valueOf(position));

			// The last argument is 2 for works and 1 for the speaker sample. Per the comments
			// below, 1 means playback started and 0 means paused; the adapter is told the new
			// source only when playback starts.
			int ret = playUrl(works.audio_url, position, 2);
			if(ret == 1) {
				if(adapter != null) {
					adapter.setPlayingTrack(currentSource);
					adapter.setPlayingPosition(sourceId);
				}
				
				// 作品列表试听
				if(1 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0703004_03", mapEvent);
				}else if(2 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0704004_03", mapEvent);
				}
			}else if(ret == 0) {
				// 作品列表暂停
				if(1 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0703004_04", mapEvent);
				}else if(2 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0704004_04", mapEvent);
				}
			}
		}
	}

	@Override
	public void onWorkCategoryClick(Works works, Category category, int position) {
		if (activity == null || category == null) {
			return;
		}

		HashMap<String,String> mapEvent = new HashMap<String,String>();
		if(speaker != null) {
			mapEvent.put("sp_n", speaker.speaker_name);
			mapEvent.put("sp_id", speaker.speaker_no);	
		}
		mapEvent.put("au_tp_id", works.works_id);
		mapEvent.put("au_tp_n", works.works_name);
		mapEvent.put("i", String.valueOf(position));
		mapEvent.put("tag_c_id", category.category_id);
		mapEvent.put("tag_c_n", category.category_name);
		
		// Type 1 opens a category screen: id "1" opens the full category list and any other id
		// opens that category's detail. Other types play the work instead.
		if(1 == speaker.speaker_type) {
			// 标签
			if ("1".equals(category.category_id)) {
				Intent i = new Intent(activity, AllCategoryActivity.class);
				activity.startWithAnim(i);
			} else {
				Intent i = new Intent(activity, CategoryDetailActivity.class);
				i.putExtra("extra_category", category);
				activity.startWithAnim(i);
			}
			
			EventTracker.reportEventWithParams(context, "0703005_01", mapEvent);
		}else{
			onWorkClick(works, position);
			// 试听
			EventTracker.reportEventWithParams(context, "0704005_01", mapEvent);
		}
	}

	@Override
	public void onSpeakerPlayClick(Speaker spk, int position) {
		if (spk != null && StringUtils.isNotEmpty(spk.audio_url)) {
			int ret = playUrl(spk.audio_url, position, 1);
			HashMap<String,String> mapEvent = new HashMap<String,String>();
			mapEvent.put("sp_n", spk.speaker_name);
			mapEvent.put("sp_id", spk.speaker_no);
			mapEvent.put("i", String.valueOf(position));
			if(ret == 1) {
				if(adapter != null) {
					adapter.setPlayingTrack(currentSource);
					adapter.setPlayingPosition(sourceId);
				}
				// 主播详情播放
				if(speaker != null) {
					if(1 == speaker.speaker_type) {
						EventTracker.reportEventWithParams(context, "0703002_03", mapEvent);
					}else if(2 == speaker.speaker_type) {
						EventTracker.reportEventWithParams(context, "0704002_03", mapEvent);
					}
				}
			} else if(ret == 0) {
				// 主播详情暂停
				if(1 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0703002_04", mapEvent);
				}else if(2 == speaker.speaker_type) {
					EventTracker.reportEventWithParams(context, "0704002_04", mapEvent);
				}
			}
		}
	}

	@Override
	public void onWorkPlayClick(Works works, int position) {
		if (works != null) {
			HashMap<String,String> mapEvent = new HashMap<String,String>();
			if(speaker != null) {
				mapEvent.put("sp_n", speaker.speaker_name);
				mapEvent.put("sp_id", speaker.speaker_no);				
			}
			mapEvent.put("au_tp_id", works.works_id);
			mapEvent.put("au_tp_n", works.works_name);
			mapEvent.put("i", String.valueOf(position));	
			// Type 1 opens the works play screen; other types play the work in place through
			// onWorkClick.
			if(speaker.speaker_type == 1) {
				Intent intent = new Intent(activity,
						WorksPlayActivity.class);
				intent.putExtra("works", works);
				activity.startWithAnim(intent, R.anim.push_left_in,
						R.anim.push_right_out);
				// 封面，进入播放页
				EventTracker.reportEventWithParams(context, "0703003_01", mapEvent);
				
			} else {
				onWorkClick(works, position);
				// 封面试听
				EventTracker.reportEventWithParams(context, "0704003_01", mapEvent);
			}
		}
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		
		// Ends the page event that createView began for the same speaker type.
		if(speaker != null) {
			if(1 == speaker.speaker_type){
				// 主播详情结束事件
				EventTracker.endEvent(context, "0703000_07", "0703000_06");
			}else if(2 == speaker.speaker_type){
				// 主播详情结束事件
				EventTracker.endEvent(context, "0704000_07", "0704000_06");
			}
		}
	}

	@Override
	protected View createView() {
		View root = LayoutInflater.from(context).inflate(R.layout.virtualanchor_detail_layout, null);
		initViews(root);

		showWorks(speaker, null);// 显示主播信息
		
		if(speaker != null){
			if(2 == speaker.speaker_type){
				// 主播详情开始事件
				EventTracker.beginEvent(context, "0704000_06");
			}else if(1 == speaker.speaker_type){
				// 主播详情开始事件
				EventTracker.beginEvent(context, "0703000_06");
			}
		}
				
		return root;
	}

	@Override
	public CharSequence getLoadingText() {
		return "主播详情";
	}

	@Override
	protected void onPlayerPause() {
		super.onPlayerPause();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// 列表滑到底部时加载更多
	@Override
	public void n_() {
		// When no further page is requested, recyclerview.b() is called instead.
		if (!loadMoreWorks()) {
			recyclerview.b();
		}
	}

	@Override
	protected void onPlayerStop() {
		super.onPlayerStop();
		if (adapter != null) {
			adapter.setPlayingTrack(null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		int requestCode = loadingDialog.getRequestCode();
		// Only a loading dialog with request code 0 cancels the speaker and works requests.
		switch (requestCode) {
		case 0:
			cancelSpeakerRequest();
			cancelWorksRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == failedView) {
			// A tap on the failure view retries the speaker request.
			requestSpeaker();
		} else if (v == createButton) {
			onCreateWorkClick();
		}
	}

	@Override
	protected void onPlayerStart() {
		super.onPlayerStart();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerError() {
		super.onPlayerError();
		if (adapter != null) {
			// Stop and error also clear the playing track before the rows are redrawn; start,
			// pause and buffering only redraw.
			adapter.setPlayingTrack(null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerBuffering() {
		super.onPlayerBuffering();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
