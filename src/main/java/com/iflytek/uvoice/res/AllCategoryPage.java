/*
 * Shows content categories in a pull-to-refresh list, first from the cache and then from the
 * network. onDelayedInit reads the cached result through AppCache.post and sends message 1510.
 * onTimerMessage then shows any cached categories and calls finishRefresh, whose delayed auto
 * refresh reaches onRefreshBegin and loadCategories. onHttpResult accepts only the reply to the
 * current request. A non-empty success replaces categoryResult, updates the adapter and re-caches
 * it. Failures show the empty view only while no categories are held.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Category;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.CategoryQryByProgRequest;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.res.adapter.AllCategoryAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page is its own click, HTTP, category-click and pull-to-refresh handler, so every callback
 * works on the fields below.
 */
public class AllCategoryPage extends BaseUiController implements View.OnClickListener, HttpResponseListener, AllCategoryAdapter.OnCategoryClickListener, PtrHandler{
	
	private XRecyclerView categoryList;
	private CategoryQryByProgRequest categoryRequest;
	private AllCategoryAdapter adapter;
	
	/**
	 * Last non-empty result, from the cache or the network; while it holds categories, a request
	 * failure leaves the list on screen.
	 */
	private CategoryQryByProgResult categoryResult;
	
	private PtrClassicFrameLayout refreshLayout;
	
	/**
	 * Read once in createView and cleared after inflation, so the empty view is inflated at most
	 * once.
	 */
	private ViewStub emptyStub;
	
	private View emptyView;
	private TextView emptyText;

	public AllCategoryPage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}
	
	/**
	 * A null or empty map is ignored and the current list stays. The first data creates the
	 * adapter; later data updates that same adapter in place.
	 */
	private void showCategories(Map<String, List<Category>> categoryMap){
		if(categoryMap != null && !categoryMap.isEmpty()){
			if(adapter == null){
				adapter = new AllCategoryAdapter(context,categoryMap,this);
				categoryList.setAdapter(adapter);
			}else{
				adapter.updateCategories(categoryMap);
			}
		}
	}
	
	/**
	 * isEmpty swaps the list for the empty view and isFailed picks the network-failure text over
	 * the no-resource text. Hiding only touches emptyView if it was ever inflated.
	 */
	private void showState(boolean isEmpty,boolean isFailed){
		if (isEmpty) {
			ensureEmptyView();
			// Both stay null if the stub was not found, and then the list is left as it is.
			if (emptyText != null && emptyView != null) {
				if (isFailed)
					emptyText.setText(context.getString(R.string.net_fail_tip));
				else
					emptyText.setText(context
						.getString(R.string.no_resource_try_click_again));
				categoryList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			categoryList.setVisibility(View.VISIBLE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The pending request is cancelled first, so only the newest request can pass the identity
	 * check in onHttpResult.
	 */
	private void loadCategories() {
		cancelRequest();
		categoryRequest = new CategoryQryByProgRequest(this);
		categoryRequest.execute(context);
	}
	
	/**
	 * The text view is looked up under R.id.empty_image, and the page listens for taps on the
	 * empty view so that onClick can retry.
	 */
	private void ensureEmptyView() {
		if (emptyView == null && emptyStub != null) {
			emptyView = emptyStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			// 将stub置为空，保证emptyView不为空
			emptyStub = null;
		}
	}
	
	private void cancelRequest() {
		if (categoryRequest != null) {
			categoryRequest.cancel();
			categoryRequest = null;
		}
	}
	
	/**
	 * Shows the list again and, 600 ms later, starts the header's auto refresh, which leads to
	 * onRefreshBegin and a new request. It is used both after the cache read and for retries from
	 * the empty view.
	 */
	private void finishRefresh() {
		if (refreshLayout != null) {
			showState(false,false);
			refreshLayout.postDelayed(new Runnable() {
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 600);
		}
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public CharSequence getLoadingText() {
		return "全部分类";
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		
	}

	@Override
	protected void onTimerMessage(Message msg) {
		super.onTimerMessage(msg);
		switch (msg.what) {
		// Sent by onDelayedInit after the cache read. Cached categories are shown first, and a
		// network refresh starts whether or not the cache held anything.
		case 1510:
			if (categoryResult != null && categoryResult.categorySize() > 0) {
				showCategories(categoryResult.getCategoryMap());
			}
			finishRefresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			finishRefresh();
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int type) {
		// The refresh header is released before the stale check, so even a superseded reply stops
		// the spinner.
		refreshLayout.refreshComplete();
		// Replies to a cancelled or older request are dropped, because categoryRequest now points
		// at a different object.
		if (response == null || response.getHttpRequest() != categoryRequest)
			return;
		
		// 1、2 均为请求失败
		if (type == 1) {
			// With categories already shown, a failure keeps them on screen rather than switching
			// to the failure text.
			if (categoryResult != null && categoryResult.categorySize() > 0)
				return;
			showState(true,true);
		} else if (type == 2){
			if (categoryResult != null && categoryResult.categorySize() > 0)
				return;
			showState(true,true);
		}else{
			CategoryQryByProgResult result = (CategoryQryByProgResult)response;
			// Only a successful, non-empty reply replaces categoryResult and the cache. An empty
			// or unsuccessful reply shows the no-resource text in place of the list.
			if(result.requestSuccess()){
				if(result.categorySize() > 0){
					showState(false,false);
					categoryResult = result;
					showCategories(categoryResult.getCategoryMap());
					// Stored under key "1", the same key onDelayedInit reads back on the next
					// start.
					AppCache.saveCategoryByProg(result,"1");
				}else{
					showState(true,false);
				}
			}else{
				showState(true,false);
			}
		}
	}

	@Override
	public void onTimeout(LoadingDialog loadingCtrl, int type) {
		
	}

	@Override
	public void onCategoryClick(Category item,int pos) {
		if(item != null){
			// Category id "1" opens AllCategoryActivity with no extras. Any other id opens
			// CategoryDetailActivity with the category as a serializable extra.
			if("1".equals(item.category_id)){
				Intent intent = new Intent(activity, AllCategoryActivity.class);
				activity.startWithAnim(intent);
			}else{
				Intent intent = new Intent(activity,CategoryDetailActivity.class);
				intent.putExtra("extra_category", item);
				activity.startWithAnim(intent);
			}
			// The click is reported with the category id, name and list position; position 3 is
			// sent as the text "3".
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c_id",item.category_id);
			params.put("c_n",item.category_name);
			params.put("i",String.valueOf(pos));
			EventTracker.reportEventWithParams(context, "0301001_01", params);
		}
	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadCategories();
	}
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-down is allowed only when categoryList itself can no longer scroll up, checked on
		// the list rather than on the passed content view.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,categoryList, header);
	}
	
	
	@Override
	protected void onDelayedInit() {
		super.onDelayedInit();
		// The cache is read inside AppCache.post. View work is left to message 1510 on uiHandler,
		// so the runnable only sets the field.
		AppCache.post(new Runnable() {
            @Override
            public void run() {
            	CategoryQryByProgResult result = AppCache.getCategoryByProg("1");
            	// A null or empty cached result leaves categoryResult unset, so failures before
            	// the first reply show the failure view.
            	if(result != null && result.categorySize() > 0)
            		categoryResult = result;
            	uiHandler.sendEmptyMessage(1510);
            }
        });
	}

	@Override
	protected View createView() {
		View roootView = View.inflate(context, R.layout.activity_firstlevel_layout, null);
		categoryList = (XRecyclerView) roootView.findViewById(R.id.xrecyclerview);
		
		final LinearLayoutManager manager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL, false);
		categoryList.setHasFixedSize(false);
		categoryList.setLayoutManager(manager);
		// Load-more is off; the page reloads only as a whole through the pull header.
		categoryList.setLoadingMoreEnabled(false);
		
		refreshLayout = (PtrClassicFrameLayout) roootView.findViewById(R.id.rotate_header_web_view_frame);
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		// The header stays visible during refresh. setPtrHandler routes onRefreshBegin and
		// checkCanDoRefresh to this page.
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(this);
		
		emptyStub = (ViewStub)roootView.findViewById(R.id.query_failed_view_stub);
		
		return roootView;
	}
}
