/*
 * Shows the text templates of one program, a Prog passed in the arguments together with its tab
 * index, as one page of a pager. On first becoming visible it reads cached templates inside
 * AppCache.post and signals the handler. The handler then shows them, or requests page 0 of 20
 * from the server when the cache is empty. Scrolling to the bottom requests the next page, and
 * each reply is routed by comparing its request with currentRequest and moreRequest. Template
 * selections go to the attached activity together with this page's index, and the activity can
 * clear this page's selection through clearSelection.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ResultCache;
import com.iflytek.uvoice.http.request.TextSamplesQryByProgRequest;
import com.iflytek.uvoice.http.result.TextSamplesQryByProgResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 文本模板列表
 */
public class TextSampleFragment extends BaseFragment implements View.OnClickListener, HttpResponseListener, TextSampleAdapter.OnTemplateSelectedListener, XRecyclerView.a_2 {
	private XRecyclerView									recyclerView;
	private ViewStub										emptyViewStub;
	private View											emptyView;
	private TextView										emptyText;
	
	private TextSamplesQryByProgResult						result;
	private TextSamplesQryByProgRequest						currentRequest;
	private TextSamplesQryByProgRequest						moreRequest;
	private Prog											prog;
	private TextSampleAdapter								adapter;
	private int 											index;							// 在选择栏中的位置
	
	private TemplateChooseListener 							listener;
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_textsample, null);
		recyclerView = (XRecyclerView)view.findViewById(R.id.xrecyclerview);
		GridLayoutManager layoutManager=new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(this);
		emptyViewStub = (ViewStub)view.findViewById(R.id.query_failed_view_stub);
		Bundle bundle = getArguments();
		if(bundle != null) {
			// Both arguments are optional. Without a prog, the cache is never read and no request
			// is started.
			prog = (Prog)bundle.getSerializable("prog");
			index = bundle.getInt("index", 0);
		}
		return view;
	}
	
	@Override
	protected void handleCustomMessage(Message msg) {
		super.handleCustomMessage(msg);
		switch (msg.what) {
			// This message is sent after the cache read in onFirstVisible. A missing or empty
			// cached result falls back to the network.
			case 100001: {
				if(result == null || result.size() <= 0) {
					loadFirstPage();
				} else {
					refreshAdapter();
				}
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onHttpResult(HttpResponse2 httpResponse, int errCode) {
		if(httpResponse != null) {
			// Identity comparison ties each reply to the request still being tracked. A reply to a
			// request that has been cancelled and replaced matches neither and is dropped.
			if(httpResponse.getHttpRequest() == currentRequest) {
				handleRefreshResult((TextSamplesQryByProgResult)httpResponse, errCode);
			} else if(httpResponse.getHttpRequest() == moreRequest) {
				handleListResult((TextSamplesQryByProgResult)httpResponse, errCode);
			}
		}
	}
	
	@Override
	public void onTemplateSelected(TextTemplate template, int position) {
		if(listener != null) {
			// index is this page's tab position from the arguments, and position is the item's
			// place within this page. A null template means the selection was cleared.
			listener.onTemplateChosen(template, index, position);
		}
	}
	
	@Override
	protected void onVisibleChanged(boolean isVisible) {
		super.onVisibleChanged(isVisible);
		if(isVisible) {
			onUserShow();
		} else {
			onUserHide();
		}
	}
	
	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				if(prog != null) {
					result = ResultCache.getTextSamples(prog.prog_id);
					handler.sendEmptyMessage(100001);
				}
			}
		});
		onUserShow();
	}
	
	/**
	 * 清除已选择
	 */
	public boolean clearSelection() {
		// Clears the first selected template it finds and returns true, or returns false when
		// nothing was selected. The adapter works on the same result.textTemplates list, so these
		// are the flags its taps set.
		if(adapter != null && result != null && !result.isEmpty()) {
			int size = result.size();
			for(int k = 0; k < size; k++) {
				if(result.textTemplates.get(k).isSelect) {
					result.textTemplates.get(k).isSelect = false;
					adapter.notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 底部加载更多
	 */
	@Override
	public void n_() {
		// When no further page can be requested, recyclerView.b() is called at once instead of
		// after a reply.
		if(!loadMore()) {
			recyclerView.b();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof TemplateChooseListener){
			listener = (TemplateChooseListener) activity;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == emptyView) {
			loadFirstPage();
		} 
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	/**
	 * 处理底部加载更多的结果
	 */
	private void handleListResult(TextSamplesQryByProgResult more, int errCode) {
		// errCode 1 and 2 each show their own network toast. A successful non-empty page is
		// appended to result, and mCurIndex takes the pageIndex of the request just answered, so
		// the next loadMore asks for the page after it.
		if(errCode == 1) {
			showToast(R.string.network_exception_retry_later);
			recyclerView.a(-1);
		} else if(errCode == 2) {
			showToast(R.string.network_timeout);
			recyclerView.a(-1);
		} else if(more.requestSuccess()) {
			if(more.size() > 0) {
				result.addTextSampleList(more.textTemplates);
				this.result.mCurIndex = moreRequest != null ? moreRequest.pageIndex : 0;
				adapter.notifyDataSetChanged();
				if(!this.result.hasMore()) {
					recyclerView.b();
				} else {
					recyclerView.a(1);
				}
			} else {
				recyclerView.b();
			}
		} else {
			showToast(more.getMessage());
			// A failed reply shows the server's message and calls recyclerView.a with 0, while
			// network errors pass -1 and a success with more pages passes 1.
			recyclerView.a(0);
		}
	}
	
	/**
	 * 显示空状态
	 * @param useNetError 主要用于区分是空数据还是网络错误
	 */
	private void showEmptyState(boolean show, boolean useNetError) {
		// The empty view is only shown while activity is set. Hiding always makes the list visible
		// again.
		if(show && activity != null) {
			ensureEmptyView();
			if(emptyText != null && emptyView != null) {
				if(useNetError) {
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 处理查询结果
	 */
	private void handleRefreshResult(TextSamplesQryByProgResult result, int errCode) {
		dismissLoadingDialog();
		if(errCode == 1) {
			// On network errors the empty state is shown only when nothing is displayed yet, so
			// templates already shown, such as cached ones, stay visible.
			if(this.result == null || this.result.isEmpty()) {
				showEmptyState(true, true);
			}
		} else if(errCode == 2) {
			if(this.result == null || this.result.isEmpty()) {
				showEmptyState(true, true);
			}
		} else if(result.requestSuccess()) {
			// A successful reply replaces the whole list, including one restored from the cache.
			// It is written back to the cache even when it is empty.
			this.result = result;
			if(!this.result.isEmpty()) {
				showEmptyState(false, false);
				
				recyclerView.a();
				refreshAdapter();
				
				if(!this.result.hasMore()) {
					recyclerView.b();
				} else {
					recyclerView.a(1);
				}
			} else {
				showEmptyState(true, false);
			}
			// 缓存数据
			ResultCache.saveTextSamples(result, prog.prog_id);
		} else {
			if(this.result == null || this.result.isEmpty()) {
				showEmptyState(true, false);
			}
		}
	}
	
	/**
	 * Creates the adapter once, on first data, and afterwards only swaps its list. Nothing happens
	 * while result is missing or empty.
	 */
	private void refreshAdapter() {
		if(result != null && !result.isEmpty()) {
			if(adapter == null) {
				adapter = new TextSampleAdapter(activity, result.textTemplates, this);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setTemplates(result.textTemplates);
			}
		}
	}
	
	/**
	 * 确保emptyview存在
	 */
	private void ensureEmptyView() {
		if(emptyView == null && emptyViewStub != null) {
			// A ViewStub can be inflated only once, so the stub reference is dropped afterwards
			// and later calls keep the first emptyView.
			emptyView = emptyViewStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyViewStub = null;
		}
	}
	
	/**
	 * 加载第一页数据
	 */
	private void loadFirstPage() {
		if(prog != null) {
			// Cancelling first keeps a single first-page request tracked, so a late reply to the
			// old one fails the identity check in onHttpResult.
			cancelRefresh();
			// Requests page 0 with 20 items. The last argument is true here and false for the
			// pages loaded by loadMore.
			currentRequest = new TextSamplesQryByProgRequest(this, prog.prog_id, 0, 20, true);
			currentRequest.start(activity);
			showLoadingDialog(true, -1, 0);
		}
	}
	
	/**
	 * 取消刷新操作
	 */
	private void cancelRefresh() {
		if(currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
	}
	
	private boolean loadMore() {
		boolean success = false;
		// Returns false, starting nothing, when there is no prog, no result yet or the result
		// reports no more pages.
		if(prog != null && result != null && result.hasMore()) {
			cancelLoadMore();
			// Asks for the page after result.mCurIndex with 20 items.
			moreRequest = new TextSamplesQryByProgRequest(this, prog.prog_id, result.mCurIndex + 1, 20, false);
			moreRequest.start(activity);
			success = true;
		}
		return success;
	}
	
	private void cancelLoadMore() {
		if(moreRequest != null) {
			moreRequest.cancel();
			moreRequest = null;
		}
	}
	
	/**
	 * 文本模板选择监听器
	 */
	public static interface TemplateChooseListener {
		/**
		 * 监听选择结果
		 * @param template 为空表示取消选择
		 */
		public void onTemplateChosen(TextTemplate template, int index, int realIndex);
	}
}
