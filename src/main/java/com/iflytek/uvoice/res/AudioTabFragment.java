/*
 * Loads a list of programs and shows one SampleFragment page per program, with a horizontally
 * scrolling strip of radio-button tabs above the pager. On the first visibility, a task posted to
 * AppCache fills progs from the cached recommend result and sends message 100001. The handler then
 * builds the tabs and pages, or requests the programs from the server when the cache was empty.
 * Checking a tab moves the pager, selecting a page checks and centres its tab, and a "more" button
 * opens a ProgSelectPopup whose choice also moves the pager. A failure with no programs loaded
 * shows an empty view; clicking it retries.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioTabFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, HttpResponseListener,
		ProgSelectPopup.ProgSelectListener {
	private View contentLayout;
	private HorizontalScrollView tabScroll;
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	private ArrayList<BaseFragment> sampleFragments = new ArrayList<BaseFragment>();
	private ImageView moreButton;
	private View verticalLine;
	private ViewStub queryFailedStub;
	private View selectTabTitle;
	private TextView emptyText;
	private View emptyView;

	/**
	 * Shared source for tabs, pages, event parameters and the popup list. Program i is tab id i
	 * and page i.
	 */
	private ArrayList<Prog> progs;
	private ProgQryRequest progRequest;
	/**
	 * Set to true by onPageSelected; the tab check listener reports its click event only while
	 * this is false.
	 */
	private boolean pagerDriven;

	private ProgSelectPopup moreTabPopup;
	/**
	 * The last page index from onPageSelected, handed to the popup so it can mark the current
	 * program.
	 */
	private int selectedIndex;

	/**
	 * 请求节目集合
	 */
	private void requestProgs(int nextKey, boolean showLoading) {
		// Any request already in flight is cancelled first, so onHttpResult, which compares
		// against progRequest, acts only on the newest one.
		cancelRequest();
		progRequest = new ProgQryRequest(this, nextKey);
		progRequest.send(activity);
		if (showLoading) {
			// If the user cancels a loading dialog whose request code is 0, onCancel cancels this
			// request.
			showLoadingDialog(true, -1, 0);
		}
	}

	private void bindViews(View view) {
		contentLayout = view.findViewById(R.id.contentlayout);
		tabScroll = (HorizontalScrollView) view.findViewById(R.id.tab_scroll);
		tabGroup = (RadioGroup) view.findViewById(R.id.tab_group);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(this);
		moreButton = (ImageView) view.findViewById(R.id.more);
		moreButton.setOnClickListener(this);
		verticalLine = view.findViewById(R.id.vertical_line);
		selectTabTitle = view.findViewById(R.id.select_tab_title);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// checkedId works as a page index because buildTabs sets each button's id to its
				// position in progs.
				viewPager.setCurrentItem(checkedId);
				if (!pagerDriven) {
					pagerDriven = false;
					EventTracker.reportEventWithParams(activity, "0500001_01",
							buildEventParams(checkedId));
				}
			}
		});
		// The stub stays in place until inflateEmptyView consumes it on the first failure.
		queryFailedStub = (ViewStub) view
				.findViewById(R.id.query_failed_view_stub);
	}

	private void showEmptyState(boolean show, boolean networkError) {
		if (show) {
			inflateEmptyView();
			// If the empty view could not be produced, the content layout is left visible and
			// nothing changes.
			if (emptyText != null && emptyView != null) {
				if (networkError) {
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
				contentLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding the empty state before the empty view has ever been inflated only makes the
			// content visible.
			contentLayout.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the program name, id and position for an event. An index outside progs yields an
	 * empty map, so the event is still reported, just without parameters.
	 */
	private HashMap<String, String> buildEventParams(int index) {
		HashMap<String, String> ret = new HashMap<String, String>();
		Prog prog = getProgAt(index);
		if (prog != null) {
			ret.put("c_n", prog.getProg_name());
			ret.put("c_id", prog.prog_id);
			ret.put("i", String.valueOf(index));
		}
		return ret;
	}

	private Prog getProgAt(int index) {
		// Returns null for a null or empty list, or for an index out of range, instead of
		// throwing.
		if (progs != null && progs.size() > 0 && index >= 0
				&& index < progs.size()) {
			return progs.get(index);
		}
		return null;
	}

	/**
	 * 选中指定Tab并将其滚动到屏幕中间
	 */
	private void scrollTabIntoView(int selectedIndex) {
		// Returns early when the fragment is detached or no button exists at that index, for
		// example before buildTabs has run.
		if (activity == null || tabGroup == null || selectedIndex < 0
				|| selectedIndex >= tabGroup.getChildCount()) {
			return;
		}
		RadioButton radioButton = (RadioButton) tabGroup.getChildAt(selectedIndex);
		// Checking the button fires the group listener, which sets the pager to the page already
		// shown.
		radioButton.setChecked(true);
		int left = radioButton.getLeft();
		int width = radioButton.getMeasuredWidth();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Centres the button on the screen. With left 600, width 200 and a 1080-pixel screen,
		// scroll = 600 + 100 - 540 = 160.
		int scroll = left + width / 2 - screenWidth / 2;
		tabScroll.smoothScrollTo(scroll, 0);
	}


	/**
	 * Appends one SampleFragment per non-null program from startIndex onward, passing the program
	 * in the "prog" argument. A null or empty list, or a start out of range, adds nothing.
	 */
	private void addSampleFragments(int startIndex) {
		if (progs != null && progs.size() > 0 && startIndex >= 0
				&& startIndex < progs.size()) {
			int count = progs.size();
			for (int i = startIndex; i < count; i++) {
				Prog prog = progs.get(i);
				if (prog == null) {
					continue;
				}
				BaseFragment temp = new SampleFragment();
				Bundle b = new Bundle();
				b.putSerializable("prog", prog);
				temp.setArguments(b);
				sampleFragments.add(temp);
			}

			// A start of 0, or a missing adapter, gets a fresh adapter over the shared list.
			// Otherwise the existing adapter is told that the list grew.
			if (startIndex == 0 || pagerAdapter == null) {
				pagerAdapter = new MyFragmentPagerAdapter(
						getChildFragmentManager(), sampleFragments, "sample");
				viewPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 根据progs构建Tab
	 */
	private void buildTabs() {
		// Rebuilds every tab from progs; with no list loaded it does nothing.
		if (progs == null) {
			return;
		}
		// Old buttons are removed because the whole strip is recreated on each call.
		tabGroup.removeAllViews();

		// 获取替换文字长度的rb
		RadioButton placeHolder = (RadioButton) LayoutInflater.from(activity)
				.inflate(R.layout.recommend_tab_rb, null);
		// This throwaway button is inflated only to read the padding and text paint that every tab
		// button shares.
		int paddingLeft = placeHolder.getPaddingLeft();
		int paddingRight = placeHolder.getPaddingRight();

		// 计算需要的总宽度
		TextPaint textPaint = placeHolder.getPaint();
		float totalWidth = 0;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width available to the tabs is the screen width less 51 dp.
		int scrnWidth = dm.widthPixels - DensityUtils.dp2px(51.0F, activity);
		int count = progs.size();
		float[] textWidthArray = new float[count];
		for (int i = 0; i < count; i++) {
			// A null program keeps a width of 0 and adds nothing to the total.
			if (textPaint != null && progs.get(i) != null) {
				textWidthArray[i] = textPaint.measureText(progs.get(i).prog_name)
						+ paddingLeft + paddingRight;
			}
			totalWidth += textWidthArray[i];
		}

		RadioGroup.LayoutParams lp;
		// 是否需要滚动
		RadioButton tempRB = null;
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < count; i++) {
			tempRB = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
			// The id equals the index; the check listener and scrollTabIntoView both rely on this.
			tempRB.setId(i);
			if (progs.get(i) != null) {
				tempRB.setText(progs.get(i).prog_name);
			}
			// 如果不能超过总宽度，则平分所有text所占的节目，否则长度为text本身的长度
			if (totalWidth <= scrnWidth) {
				// For example, labels measuring 100 and 300 px in a 1000 px strip get 250 and 750
				// px. When the labels overflow, width stays WRAP_CONTENT and the strip scrolls.
				width = (int) (textWidthArray[i] / totalWidth * scrnWidth);
			}
			lp = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			if (i == 0) {
				// The first tab starts out checked.
				tempRB.setChecked(true);
			}
			tabGroup.addView(tempRB, lp);
		}
	}

	/**
	 * Nulling the field means a late response from the cancelled request fails the identity check
	 * in onHttpResult.
	 */
	private void cancelRequest() {
		if (progRequest != null) {
			progRequest.cancel();
			progRequest = null;
		}
	}

	/**
	 * Inflates the stub at most once. Clearing queryFailedStub afterwards avoids a second inflate,
	 * which a ViewStub does not allow once it has been replaced.
	 */
	private void inflateEmptyView() {
		if (emptyView != null || queryFailedStub == null) {
			return;
		}

		emptyView = queryFailedStub.inflate();
		emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
		// A click anywhere on the empty view retries through onClick.
		emptyView.setOnClickListener(this);
		queryFailedStub = null;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.audio_tab_layout, null);
		bindViews(view);
		Log.e("", "RecommendTab createView");
		return view;
	}

	@Override
	protected void handleCustomMessage(Message m) {
		switch (m.what) {
		// Sent by the cache task in onFirstVisible. An empty cache leads to a server request with
		// a loading dialog; otherwise the cached programs become tabs and pages.
		case 100001:
			if (progs == null || progs.size() <= 0) {
				requestProgs(0, true);
			} else {
				buildTabs();
				addSampleFragments(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 httpResponse, int customKey) {
		// A null response only closes the loading dialog.
		if (httpResponse == null) {
			dismissLoadingDialog();
			return;
		}
		// Responses from requests that were cancelled or replaced are ignored.
		if (httpResponse.getHttpRequest() == progRequest) {
			dismissLoadingDialog();
			// Keys 1 and 2 are handled alike: the network-error state appears only when nothing is
			// loaded yet, so existing tabs stay on screen.
			if (customKey == 1) {
				if (progs == null || progs.isEmpty()) {
					showEmptyState(true, true);
				}
			} else if (customKey == 2) {
				if (progs == null || progs.isEmpty()) {
					showEmptyState(true, true);
				}
			} else {
				ProgQryResult progResult = (ProgQryResult) httpResponse;
				if (progResult.requestSuccess() && progResult.size() > 0) {
					showEmptyState(false, false);
					if (progs == null) {
						progs = new ArrayList<Prog>();
					}
					// New programs are appended to any already loaded. The tabs are then rebuilt
					// from the full list and pages are added starting at index 0.
					progs.addAll(progResult.progs);
					buildTabs();
					addSampleFragments(0);
				} else {
					// An unsuccessful or empty result shows the error state only when there is
					// nothing else to display.
					if (progs == null || progs.isEmpty()) {
						showEmptyState(true, true);
					}
				}
			}
		}
	}

	@Override
	protected void onVisibleChanged(boolean currentVisibleState) {
		super.onVisibleChanged(currentVisibleState);
		if (currentVisibleState) {
			onUserShow();
			EventTracker.beginEvent(activity, "0500000_06");
		} else {
			onUserHide();
			EventTracker.endEvent(activity, "0500000_07", "0500000_06");
		}
	}

	@Override
	public void onProgramSelected(int selectedIndex) {
		// Moving the pager fires onPageSelected, which checks and centres the matching tab.
		viewPager.setCurrentItem(selectedIndex);
		EventTracker.reportEventWithParams(activity, "0500003_01",
				buildEventParams(selectedIndex));
	}

	@Override
	protected void onFirstVisible() {
		// The cache is read inside a task given to AppCache.post. Its outcome returns through a
		// handler message, so tab and page building happen in handleCustomMessage.
		AppCache.post(new Runnable() {

			@Override
			public void run() {
				// progs is always replaced with a new list, even when the cache is empty, so
				// message 100001 then falls through to a server request.
				progs = new ArrayList<Prog>();
				ProgQryResult recommendData = AppCache.getRecommendProg();
				if (recommendData != null && recommendData.size() > 0) {
					progs.addAll(recommendData.progs);
				}
				handler.sendEmptyMessage(100001);
			}
		});
		onUserShow();
		EventTracker.beginEvent(activity, "0500000_06");
	}

	@Override
	public void onDismissed() {
		// Undoes each appearance change that onClick made when it opened the popup, and clears
		// moreTabPopup so the next click opens a fresh one.
		moreButton.setImageResource(R.drawable.btn_sel_more_expand);
		moreTabPopup = null;
		tabScroll.setVisibility(View.VISIBLE);
		selectTabTitle.setVisibility(View.GONE);
		// Only these two host activity types have a background to hide; any other host is left as
		// it is.
		if (activity instanceof HometabActivity) {
			HometabActivity hometabActivity = (HometabActivity) activity;
			hometabActivity.setBgViewVisible(false);
		} else if (activity instanceof AudioSampleActivity) {
			AudioSampleActivity audioActivity = (AudioSampleActivity) activity;
			audioActivity.setLoading(false);
		}
		moreButton.setBackgroundResource(R.drawable.horizontalscroll_bg);
		verticalLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		int requestCode = loadingDialog.getRequestCode();
		// Only a dialog with request code 0 cancels the program request.
		switch (requestCode) {
		case 0:
			cancelRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			// Retries the full program load from key 0 with a loading dialog.
			requestProgs(0, true);
		} else if (v == moreButton) {
			// A click while the popup is open closes it. Opening one requires a non-empty progs
			// list.
			if (moreTabPopup != null) {
				moreTabPopup.dismiss();
				moreTabPopup = null;
				EventTracker.reportEvent(activity, "0500002_17");
			} else {
				if (progs != null && !progs.isEmpty()) {
					// selectedIndex lets the popup show which program is current.
					moreTabPopup = new ProgSelectPopup(activity, progs,
							selectedIndex, this);
					moreTabPopup.showAt(tabScroll);
					moreButton
							.setImageResource(R.drawable.btn_sel_more_shrink);
					// The strip is made INVISIBLE rather than GONE, so it keeps its space while
					// the title shows in its place.
					tabScroll.setVisibility(View.INVISIBLE);
					selectTabTitle.setVisibility(View.VISIBLE);
					if (activity instanceof HometabActivity) {
						HometabActivity hometabActivity = (HometabActivity) activity;
						hometabActivity.setBgViewVisible(true);
					} else if (activity instanceof AudioSampleActivity) {
						AudioSampleActivity audioActivity = (AudioSampleActivity) activity;
						audioActivity.setLoading(true);
					}
					moreButton.setBackgroundResource(R.drawable.white);
					verticalLine.setVisibility(View.GONE);
					EventTracker.reportEvent(activity, "0500002_16");
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Storing the index and checking its tab keeps the strip in step with swipes.
		selectedIndex = arg0;
		pagerDriven = true;
		scrollTabIntoView(arg0);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("", "RecommendTab onResume");
		if (progs != null && progs.size() <= 0) {
		}
	}
}
