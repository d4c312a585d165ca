/*
 * Lets the user pick one text template from several programs, with one radio-button tab and one
 * TextSampleFragment page per program. Programs come from the AppCache copy, or from a
 * ProgQryRequest when the cache has none, and either path builds the tabs and pages and then
 * selects tab 0. Tabs and pager are kept in step: checking a tab moves the pager, and changing
 * page checks and centres the tab. A template chosen on one page clears the selection on the other
 * pages and enables the confirm button. Confirming returns the template as the activity result and
 * closes the screen, and tab, page and confirm actions are reported to EventTracker.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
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
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文本模板选择页
 */
public class TextSampleSelectActivity extends AnimationActivity implements 
	ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpResponseListener, TextSampleFragment.TemplateChooseListener {
	
	private HorizontalScrollView			tabScroll;
	private RadioGroup						tabGroup;
	private ViewPager						viewPager;
	
	private View							backButton;					// 返回
	private View							confirmButton;				// 确认选择
	
	private View							contentLayout;	
	private View 							emptyView;
	private ViewStub						emptyViewStub;
	private TextView						emptyText;
	
	private MyFragmentPagerAdapter 			pagerAdapter;
	
	private ArrayList<BaseFragment> 		fragments;
	private List<Prog> 						progs;
	private TextTemplate					selectedTemplate;
	
	private ProgQryResult 					progResult;
	private ProgQryRequest 					request;
	
	/**
	 * Starts at -1 so the first selectTab(0) after loading is not skipped as a repeat.
	 */
	private int 							selectedTab;
	/**
	 * This is the item position of the chosen template within its own page, and it is reported on
	 * confirm.
	 */
	private int								selectedIndex;
	
	{
		fragments = new ArrayList<BaseFragment>();
		progs = new ArrayList<Prog>();
		selectedTab = -1;
		selectedIndex = -1;
	}
	
	/**
	 * 设置选择文本模板的按钮
	 */
	private void setConfirmEnabled(boolean enable) {
		// The background is swapped along with the enabled state, so a disabled button also looks
		// grey.
		if(enable) {
			confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlight_bg));
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.textsample_grey_bg));
			confirmButton.setEnabled(false);
		}
	}
	
	private void showEmptyState(boolean show, boolean useNetError) {
		if(show) {
			ensureEmptyView();
			if(emptyText != null && emptyView != null) {
				if(useNetError) {
					emptyText.setText(getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(getString(R.string.no_resource_try_click_again));
				}
				contentLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 处理结果
	 */
	private void handleResult(HttpResponse2 result, int errCode) {
		// On network errors (errCode 1 or 2), the error state is shown only when no programs are
		// displayed yet.
		if(errCode == 1) {
			if(progResult == null || progs.isEmpty()) {
				showEmptyState(true, true);
			}
		} else if(errCode == 2) {
			if(progResult == null || progs.isEmpty()) {
				showEmptyState(true, true);
			}
		} else {
			ProgQryResult progQryResult = (ProgQryResult)result;
			if(progQryResult.requestSuccess()) {
				if(progQryResult.size() > 0) {
					showEmptyState(false, false);
					// A non-empty successful reply replaces the programs, builds the tabs and
					// pages, selects tab 0 and is cached for the next launch.
					progResult = progQryResult;
					progs = progQryResult.progs;
					populateTabs();
					createFragments(0);
					selectTab(0);
					// 缓存数据
					AppCache.saveTextSampleProg(progQryResult);
				} else {
					showEmptyState(true, false);
				}
			} else {
				showEmptyState(true, false);
			}
		}
	}
	
	/**
	 * 基于数据创建栏目fragment
	 */
	private void createFragments(int fromIndex) {
		// fromIndex must be a valid program index. Null programs get no page, and each page stores
		// its program index k as its tab index.
		if(progs != null && progs.size() > 0 && fromIndex >= 0 && fromIndex < progs.size()) {
			BaseFragment fragment = null;
			Prog prog = null;
			int size = progs.size();
			for(int k = fromIndex; k < size; k++) {
				prog = progs.get(k);
				if(prog != null) {
					fragment = new TextSampleFragment();
					Bundle params = new Bundle();
					params.putSerializable("prog", prog);
					params.putInt("index", k);			// 为了与顶部tab对应，index
					fragment.setArguments(params);
					fragments.add(fragment);
				}
			}
			// Starting from 0, or with no adapter yet, installs a new adapter. Otherwise the
			// existing adapter is told that pages were appended.
			if(fromIndex == 0 || pagerAdapter == null) {
				pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, "textsampletab");
				viewPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 选择tab
	 */
	private void selectTab(int position) {
		// Skips repeats and out-of-range positions, then checks the button and scrolls the strip
		// so the button's centre sits at the screen centre. For example, a button at left 600 with
		// width 200 on a 1080-pixel screen gives scrollX = 600 + 100 - 540 = 160.
		if(position != selectedTab && tabGroup != null && position >= 0 && position < tabGroup.getChildCount()) {
			selectedTab = position;
			RadioButton selectRB = (RadioButton) tabGroup.getChildAt(position);
			selectRB.setChecked(true);
			int l = selectRB.getLeft();
			int w = selectRB.getMeasuredWidth();
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			
			// 我们要将选项内容显示在控件正中央
			int scrollX = (int) (l + (w / 2) - screenWidth / 2);
			tabScroll.smoothScrollTo(scrollX, 0);
		}
	}
	
	private void clearOtherSelections(int index) {
		if(fragments != null && !fragments.isEmpty()) {
			int size = fragments.size();
			for(int k = 0; k < size; k++) {
				// Asks every page except the one at index to clear its selection, and stops at the
				// first page that had one.
				if(index == k || fragments.get(k) == null) 
					continue;
				TextSampleFragment fragment = (TextSampleFragment)fragments.get(k);
				if(fragment.clearSelection()) {
					return ;
				}
			}
		}
	}
	
	/**
	 * 访问服务器，查询数据
	 */
	private void requestProgs() {
		// Drops any pending request before querying programs. onHttpResult only handles a reply
		// whose request is the one stored here.
		cancelRequest();
		request = new ProgQryRequest(this, 2);
		request.start(this);
		showLoadingDialog(-1, false, 0);
	}
	
	/**
	 * 取消请求操作
	 */
	private void cancelRequest() {
		if(request != null) {
			request.cancel();
			progs = null;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 返回
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		// 确认按钮
		confirmButton = findViewById(R.id.btn_confirm_select);
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		
		contentLayout = findViewById(R.id.contentlayout);
		// 顶部tab
		tabGroup = (RadioGroup)findViewById(R.id.tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		tabScroll = (HorizontalScrollView) findViewById(R.id.tab_scroll);
		// 分栏数据
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		
		// 空状态视图使用viewstub
		emptyViewStub = (ViewStub) findViewById(R.id.viewstub);
	} 	
	
	/**
	 * 使用cache中的数据
	 */
	private void loadProgs() {
		// The cache read only fills progResult and progs. Message 10 then hands control to the
		// handler, which builds the views or falls back to the server.
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				ProgQryResult result = AppCache.getTextSampleProg();
				if(result != null && result.size() > 0) {
					progResult = result;
					progs = result.progs;
				}
				handler.sendEmptyMessage(10);
			}
		});
	}
	
	/**
	 * 填充栏目
	 */
	private void populateTabs() {
		if(progs != null) {
			tabGroup.removeAllViews();
			
			// -------------------------------------------------------------------------
			// 这部分代码是为了实现当节目名称较短时全屏显示标题
			RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.recommend_tab_rb, null);
			int lPadding = button.getPaddingLeft();
			int rPadding = button.getPaddingRight();
			TextPaint paint = button.getPaint();
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			
			int size = progs.size();
			float [] width = new float[size];
			float totalWidth = 0;			// 全部宽度
			for(int k = 0; k < size; k++) {
				if(paint != null && progs.get(k) != null) {
					// Each width is the title's text width plus the left and right padding. A null
					// program counts as 0.
					width[k] = paint.measureText(progs.get(k).prog_name) + lPadding + rPadding;
				}
				totalWidth += width[k];
			}
			int rbWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			// -------------------------------------------------------------------------
			
			// 栏目
			RadioButton rb = null;
			for(int k = 0; k < size; k++) {
				rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.recommend_tab_rb, null);
				// The button id equals its index, so onCheckedChanged can pass checkedId straight
				// to the pager.
				rb.setId(k);
				if(progs.get(k) != null) {
					rb.setText(progs.get(k).prog_name);
				}
				
				// 当节目名称总和小于屏幕宽度时，全屏显示标题
				if(totalWidth <= screenWidth) {
					rbWidth = (int)((width[k] / totalWidth) * screenWidth);			// 按比例分配标题宽度
				}
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(rbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				
				// 第一个tab选中
				if(k == 0) {
					rb.setChecked(true);
				}
				tabGroup.addView(rb, params);
			}
		}
	}
	
	/**
	 * 确保emptyview存在
	 */
	private void ensureEmptyView() {
		if(emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyViewStub = null;
		}
	}
	
	@Override
	protected void handleCustomMessage(Message msg) {
		super.handleCustomMessage(msg);
		switch (msg.what) {
			case 10: {
				// With no programs from the cache, the screen asks the server. Otherwise it builds
				// the tabs and pages from the cached data.
				if(progResult == null || progs.isEmpty()) {
					requestProgs();
				} else {
					populateTabs();
					createFragments(0);	
					selectTab(0);
				}
				break;
			}
		}
	}
	
	@Override
	public void onHttpResult(HttpResponse2 httpResponse, int errCode) {
		dismissLoadingDialog();
		// The loading dialog is dismissed for any reply, but only the reply to the current request
		// is handled.
		if(httpResponse != null && httpResponse.getHttpRequest() == request) {
			handleResult(httpResponse, errCode);
		}
	}
	
	@Override
	public void onTemplateChosen(TextTemplate template, int index, int realIndex) {
		// index is the page's tab position and realIndex is the item's position within that page.
		// A null template only disables confirm and leaves selectedTemplate as it was.
		if(template != null) {
			selectedTemplate = template;
			selectedIndex = realIndex;
			setConfirmEnabled(true);
			clearOtherSelections(index);
		} else {
			setConfirmEnabled(false);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the tab index set in populateTabs, so it doubles as the pager position.
		viewPager.setCurrentItem(checkedId);
		if(progs != null && progs.size() > checkedId) {
			Prog prog = progs.get(checkedId);
			if(prog != null) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("c_n", prog.prog_name);				// 分类名称
				param.put("c_id", prog.prog_id);				// 分类ID
				param.put("i", String.valueOf(checkedId));		// 分类序号 
				EventTracker.reportEventWithParams(this, "010001_01", param);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			finish();
		} else if(v == emptyView) {
			showEmptyState(false, false);
			requestProgs();
		} else if(v == confirmButton) {
			// 确认选择
			if(selectedTemplate != null) {
				Intent data = new Intent();
				data.putExtra("key_textsample_select", selectedTemplate);
				// The chosen template is returned under key_textsample_select with RESULT_OK.
				setResult(RESULT_OK, data);
				// The event is reported under the program of the tab shown at confirm time,
				// selectedTab.
				if(progs != null && progs.size() > selectedTab) {
					Prog prog = progs.get(selectedTab);
					if(prog != null) {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("c_n", prog.prog_name);				// 分类名称
						param.put("c_id", prog.prog_id);				// 分类ID
						param.put("te_ex_id", selectedTemplate.id);		// 文本ID
						if(StringUtils.isNotEmpty(selectedTemplate.text)) {
							// Texts longer than 20 characters are reported as their first 19
							// characters.
							param.put("te_cot", (selectedTemplate.text.length() > 20 ? selectedTemplate.text.substring(0, 19) : selectedTemplate.text));		// 文本内容
						}
						param.put("i", String.valueOf(selectedIndex));	// 所选序号
						EventTracker.reportEventWithParams(this, "010002_01", param);
					}
				}
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textsample_select);
		initViews();
		// 启动时使用数据缓存
		loadProgs();
		// This event is closed by endEvent in onDestroy.
		EventTracker.beginEvent(this, "010000_06");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventTracker.endEvent(this, "010000_07", "010000_06");
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		// Keeps the tab strip in step with swiping. selectTab ignores a page whose tab is already
		// selected.
		selectTab(arg0);
		if(progs != null && progs.size() > arg0) {
			Prog prog = progs.get(arg0);
			if(prog != null) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("c_n", prog.prog_name);
				param.put("c_id", prog.prog_id);
				param.put("i", String.valueOf(arg0));
				EventTracker.reportEventWithParams(this, "010003_02", param);
			}
		}
	}
}
