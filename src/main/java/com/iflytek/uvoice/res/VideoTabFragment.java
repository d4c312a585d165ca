/*
 * Shows video categories as a scrollable row of radio-button tabs tied to a ViewPager, with one
 * VideoSampleFragment per entry. On first visibility the cached list is read through
 * AppCache.post, and message 100001 hands control to handleCustomMessage. That handler either
 * builds tabs and pages from the cache or starts a network query. onHttpResult builds the same
 * tabs from a fresh result and saves it to the cache. Checking a tab moves the pager, and
 * selecting a page checks and centres its tab, so the two stay in step.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpResponseListener{
	
	private View contentLayout;
	/**
	 * 滚动标签
	 */
	private HorizontalScrollView tabScroll;
	/**
	 * 节目一级类别
	 */
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	
	private ViewStub emptyViewStub;
	
	private View emptyView;
	private TextView emptyText;
	
	private View userServerView;
	
	private ProgQryRequest progRequest;
	/**
	 * 所有标签
	 */
	private ArrayList<Prog> progs;
	
	/**
	 * Pager pages in tab order. loadFragments adds to this list, and the adapter is built over
	 * this same list object.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	private View rootView3;
	
	private MyFragmentPagerAdapter pagerAdapter;

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Checking the tab fires onCheckedChanged, whose setCurrentItem targets the page already
		// shown, so the pair settles after one round.
		scrollTabIntoView(position);
		
		EventTracker.reportEvent(getContext(),"0600004_02");
	}
	
	/**
	 * isEmpty hides contentLayout behind the lazily inflated empty view, and isFailed chooses the
	 * network-failure text over the no-resource text.
	 */
	private void showState(boolean isEmpty,boolean isFailed) {
		if (isEmpty) {
			ensureEmptyView();
			if (emptyText != null && emptyView != null) {
				if (isFailed)
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				else
					emptyText.setText(activity
						.getString(R.string.no_resource_try_click_again));
				contentLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 装载vp子fragment
	 * @param checkedId 当前需要展现标签的序号
	 */
	private void loadFragments(int checkedId) {
		// Nothing is added for a null or empty list, or for an index outside 0..size-1.
		if (progs == null || progs.size() <= 0)
			return;
		if (checkedId < 0 || checkedId >= progs.size())
			return;
		int size = progs.size();
		int sizeV = size;
		// Adds one page per non-null entry from checkedId to the end, in order; with three entries
		// and checkedId 0 it adds three pages.
		for (int count = checkedId; count < sizeV; count++) {
			Prog prog = progs.get(count);
			if (prog != null) {
				VideoSampleFragment videoSampleFragment = new VideoSampleFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("prog", prog);
				videoSampleFragment.setArguments(bundle);
				fragments.add(videoSampleFragment);
			}
		}
		// Index 0, or no adapter yet, builds a new adapter over the list; any other index only
		// notifies the existing adapter that the list changed.
		if (checkedId == 0 || pagerAdapter == null) {
			pagerAdapter = new MyFragmentPagerAdapter(
					getChildFragmentManager(), fragments, "videotab");
			viewPager.setAdapter(pagerAdapter);
		} else
			pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 滚动标签到可视区域
	 * @param index 被选中的标签序号，针对可视区域
	 */
	private void scrollTabIntoView(int index) {
		// Indices outside the tab row are ignored, for example before buildTabs has run.
		if (activity == null || tabGroup == null
				|| index < 0 || index >= tabGroup.getChildCount())
			return;
		RadioButton radioButton = (RadioButton)tabGroup.getChildAt(index);
		radioButton.setChecked(true);
		int left = radioButton.getLeft();
		int radioChildWidth = radioButton.getMeasuredWidth();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int windowsWidth = dm.widthPixels;
		// This offset centres the tab on the screen: left 900, width 200 and screen 1080 give 900
		// + 100 - 540 = 460.
		int offset = left + radioChildWidth / 2 - windowsWidth / 2;
		tabScroll.smoothScrollTo(offset, 0);
	}
	
	private void initViews() {
		
		contentLayout = rootView3.findViewById(R.id.contentlayout);
		tabScroll = (HorizontalScrollView) rootView3.findViewById(R.id.horscrollview);
		tabGroup = (RadioGroup) rootView3.findViewById(R.id.radiogroup);
		viewPager = (ViewPager) rootView3.findViewById(R.id.viewpager);

		emptyViewStub = (ViewStub)rootView3.findViewById(R.id.query_failed_view_stub);
		viewPager.addOnPageChangeListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		userServerView = rootView3.findViewById(R.id.rl_user_server);
		userServerView.setOnClickListener(this);
	}

	/**
	 * Builds one radio button per entry, with its id set to its index, which onCheckedChanged
	 * relies on. A throwaway button supplies padding and text paint, so each width is the label's
	 * text width plus left and right padding.
	 */
	@SuppressWarnings("deprecation")
	private void buildTabs() {
		if (progs == null)
			return;
		tabGroup.removeAllViews();
		RadioButton measurButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
		int left = measurButton.getPaddingLeft();
		int right = measurButton.getPaddingRight();
		TextPaint paint = measurButton.getPaint();
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		float totolFontWidth = 0;
		int count = progs.size();
		float[] fontWidths = new float[count];
		for (int counter = 0; counter < count; counter ++) {
			// A null entry keeps width 0, so it gets a zero-width tab when the row fits the
			// screen.
			if (paint != null && progs.get(counter) != null)
				fontWidths[counter] = paint.measureText(progs.get(counter).prog_name) + left + right;
			totolFontWidth += fontWidths[counter];
		}
		
		for (int counter = 0; counter < count; counter ++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
			rb.setId(counter);
			if (progs.get(counter) != null)
				rb.setText(progs.get(counter).prog_name);
			int rbW = ViewGroup.LayoutParams.WRAP_CONTENT;
			// If the labels are wider than the screen, tabs wrap their content and the row
			// scrolls. Otherwise the screen width is shared in proportion: widths 100, 200, 300 on
			// a 1080 screen give 180, 360 and 540.
			if (totolFontWidth > screenWidth)
				rbW = ViewGroup.LayoutParams.WRAP_CONTENT;
			else
				rbW = (int) (((float)(fontWidths[counter] / (float)totolFontWidth)) * (float)screenWidth);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(rbW, ViewGroup.LayoutParams.MATCH_PARENT);
			tabGroup.addView(rb, lp);
		}
	}
	
	private void ensureEmptyView() {
		if (emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			// 将stub置为空，保证emptyView不为空
			emptyViewStub = null;
		}
	}
	
	private void loadProgs() {
		cancelRequest();
		progRequest = new ProgQryRequest(this, 1);
		progRequest.execute(activity);
		// Shows the loading dialog, which onHttpResult dismisses on every reply, stale or not.
		showLoadingDialog(true, -1, 0);
	}
	
	private void cancelRequest() {
		if (progRequest != null) {
			progRequest.cancel();
			progRequest = null;
		}
	}
	
	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();
		AppCache.post(new Runnable() {
            @Override
            public void run() {
            	// Only a non-empty cached result fills progs; otherwise message 100001 leads to a
            	// network load.
            	ProgQryResult result = AppCache.getVideoProg();
        		if (result != null && result.size() > 0)
        			progs = result.progs;
            	handler.sendEmptyMessage(100001);
            }
        });
		//统计
		onUserShow();
		EventTracker.beginEvent(activity, "0600000_06");
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView3 = inflater.inflate(R.layout.fragment_videotab,	null);
		initViews();
		return rootView3;
	}

	@Override
	protected void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// 缓存读取结束
		case 100001:
			// Cached data is shown without any network query; only an empty cache calls loadProgs.
			if (progs == null || progs.isEmpty()) {
				loadProgs();
			} else {
				buildTabs();
				loadFragments(0);
				scrollTabIntoView(0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 result, int type) {
		dismissLoadingDialog();
		// Replies to a replaced or cancelled request are ignored.
		if (result == null || result.getHttpRequest() != progRequest)
			return;
		// 1、2 均为请求失败
		if (type == 1)
			showState(true, true);
		else if (type == 2) {
			showState(true, true);
		} else {
			ProgQryResult progResult = (ProgQryResult) result;
			// A failed or empty reply switches to the empty view whatever tabs are already on
			// screen; a good one rebuilds tabs and pages from index 0.
			if (progResult.requestSuccess() && progResult.size() > 0) {
				showState(false, false);
				progs = progResult.progs;
				buildTabs();
				loadFragments(0);
				scrollTabIntoView(0);
				// The fresh result is cached for the next first visibility.
				AppCache.saveVideoProg(progResult);
			} else
				showState(true, false);
		}
	}

	@Override
	protected void onVisibleChanged(boolean visible) {
		super.onVisibleChanged(visible);
		// Visibility changes open and close the view-duration analytics event; onFirstVisible
		// opens it once as well.
		if(visible){
			onUserShow();
			EventTracker.beginEvent(activity, "0600000_06");
		}else{
			onUserHide();
			EventTracker.endEvent(activity, "0600000_07", "0600000_06");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			loadProgs();
		}else if(v == userServerView){
			// The rl_user_server area opens a PlatformDialog with an empty second argument.
			PlatformDialog dialog = new PlatformDialog(activity, "");
			dialog.show();
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// arg1 is the checked button's id, which buildTabs set to its index, so it also serves as
		// the page index.
		viewPager.setCurrentItem(arg1);
		// The chosen tab's name, id and index are reported only when the entry exists.
		if (progs != null && progs.size() > arg1) {
			Prog prog = progs.get(arg1);
			if (prog != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c_n", prog.prog_name);
				params.put("c_id", prog.prog_id);
				params.put("i", String.valueOf(arg1));
				EventTracker.reportEventWithParams(getContext(),
						"0600003_01",
						params);
			}
		}
	}
	
}
