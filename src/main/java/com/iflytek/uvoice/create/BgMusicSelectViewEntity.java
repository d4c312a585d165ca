package com.iflytek.uvoice.create;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.CategoryQryRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background music picker: a row of category tabs above a ViewPager with one BgMusicFragment per
 * category. Categories come from AppCache first, and CategoryQryRequest is sent only when that
 * cache is empty.
 */
public class BgMusicSelectViewEntity extends BaseUiController implements ViewPager.OnPageChangeListener,View.OnClickListener,HttpResponseListener{
	
	 private TextView emptyText;
	
	 private View emptyView;
	 
	 private ViewStub queryFailedViewStub;
		
		
		private HorizontalScrollView tabScroll;
		private RadioGroup tabGroup;
		
		/**
		 * 添加tab的布局
		 */
		private View tabLayout;
		
		private ViewPager pager;
		
		private MyFragmentPagerAdapter pagerAdapter;
		private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

		/**
		  * 背景音乐分类
		  */
		private CategoryQryResult categoryResult;
		
		/**
		 * 配音模块
		 */
		private Prog prog;
		
		/**
		 * tab选定的category
		 */
		private Category category;
		
		private CategoryQryRequest queryRequest;

	public BgMusicSelectViewEntity(Context context, Application appContext, AnimationActivity uiActivity,
    		Prog prog,Category category) {
    	super(context, appContext, uiActivity);
    	this.prog = prog;
    	this.category = category;
    }

    private void bindViews(View v) {
    	tabLayout = v.findViewById(R.id.tab_layout);
    	tabScroll = (HorizontalScrollView)v.findViewById(R.id.tab_scroll);
    	tabGroup = (RadioGroup)v.findViewById(R.id.tab_group);
    	
    	pager = (ViewPager)v.findViewById(R.id.pager);
    	pager.setOnPageChangeListener(this);
    	tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the button id, which buildTabs sets to the tab's index, so it is
				// used directly as both the page index and the category index.
				pager.setCurrentItem(checkedId);
				if(categoryResult !=null && categoryResult.categories !=null && categoryResult.categories.size()>checkedId){
				Category category = categoryResult.categories.get(checkedId);
					if(category !=null){
						HashMap<String, String> hashMap =new HashMap<String, String>();
						hashMap.put("c_n", category.category_name);
						hashMap.put("c_id", category.category_id);
						hashMap.put("i", String.valueOf(checkedId));
						EventTracker.reportEventWithParams(context, "0203002_01", hashMap);
					}
					
				}
			}
		});
    	queryFailedViewStub = (ViewStub)v.findViewById(R.id.query_failed_view_stub);
    }
    
    /**
     * 显示网络数据加载的状态<br>
     * 1、切换显示<br>
     * 2、文字显示处理<br>
     * @param isFailed 是否加载失败
     * @param netFailed 是否是网络原因导致的失败
     */
    private void setLoadState(boolean isFailed,boolean netFailed){

    	if(isFailed)
    	{
    		ensureEmptyView();
    		// If the stub was never found, no empty view exists and a failure leaves the screen
    		// unchanged.
    		if(emptyText!=null && emptyView!=null)
    		{
    			if(netFailed){
    				emptyText.setText(activity.getString(R.string.net_fail_tip));
    			}else
    			{
    				emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
    			}
    			tabLayout.setVisibility(View.GONE);
    			emptyView.setVisibility(View.VISIBLE);
    		}
    	}else
    	{
    		tabLayout.setVisibility(View.VISIBLE);
    		if(emptyView !=null){
    			emptyView.setVisibility(View.GONE);
    		}
    	}
    }
    
    private void scrollTabTo(int index){
    	// Out-of-range indexes are ignored, so callers may pass any page or message argument.
    	if(activity==null || tabGroup ==null || index <0 || index >=tabGroup.getChildCount()){
    		return;
    	}
    	RadioButton radioButton =(RadioButton)tabGroup.getChildAt(index);
    	radioButton.setChecked(true);
    	int radioButtonLeft = radioButton.getLeft();
    	int radioButtonWidth = radioButton.getMeasuredWidth();
    	
    	//获取手机当前的屏幕大小
    	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int phoneWidth = metrics.widthPixels;
    	// Centres the tab on screen, e.g. left 600, width 200, screen 1080 gives 600 + 100 - 540 =
    	// 160. A negative value simply scrolls to the start.
    	int scrollTo = radioButtonLeft + radioButtonWidth/2 - phoneWidth/2;
    	tabScroll.smoothScrollTo(scrollTo, 0);
    }
    /**
     * 增加子目录
     * @param position 开始的位置
     */
    private void addFragments(int position){
		// Builds one fragment per category from position onward. An empty or missing result, or an
		// out-of-range position, adds nothing.
		if(categoryResult ==null ||categoryResult.size()<=0 || position <0 ||position >=categoryResult.size()){
			return;
		}
		
		for(int i = position,count = categoryResult.size();i<count ;i++){
			Category category = categoryResult.get(i);
			// Null categories get no fragment.
			if(category !=null){
				BgMusicFragment fragment = new BgMusicFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", i);
				bundle.putSerializable("category", category);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
			
		}
		// Starting from 0, or having no adapter yet, installs a fresh adapter. Otherwise the
		// existing one is told the list grew.
		if(position == 0|| pagerAdapter ==null){
			pagerAdapter = new MyFragmentPagerAdapter(activity
        			.getSupportFragmentManager(), fragments, "bgmusic");
			pager.setAdapter(pagerAdapter);
		}else{
			pagerAdapter.notifyDataSetChanged();
		}
		
	}
    /**
     * 采用动态计算方法，设置TAB选项卡使其布局更为合理。<br>
     * 1，计算每个选项卡文字的长度<br>
     * 2，总长度不超过屏幕宽度时，按长度比例分配各选项卡的宽度
     */
    private void buildTabs(){
    	if(categoryResult ==null ||categoryResult.size()<=0){
    		return;
    	}
    	// The "常用" entry with id "-1" is inserted at index 0 of categoryResult itself, so every
    	// later index counts it and the server categories shift by one. selectInitialTab relies on
    	// id "-1" for this tab.
    	Category allCategory = new Category();
    	allCategory.category_id="-1";
    	allCategory.category_name="常用";
    	categoryResult.categories.add(0, allCategory);
    	tabGroup.removeAllViews();
    	
    	RadioButton  radioButton = (RadioButton)LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
    	int padding_right = radioButton.getPaddingLeft();
    	int padding_left = radioButton.getPaddingRight();
    	TextPaint paint = radioButton.getPaint();
    	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int phoneWidth = metrics.widthPixels;
    	
		
    	int count = categoryResult.size();
    	float [ ]lengths = new float [count];
    	float allTextLength =0;
    	for(int i=0;i<count ;i++){
    		if(paint !=null && categoryResult.get(i)!=null){
    			// Each tab's width is its measured text plus both horizontal paddings. A null
    			// entry or null paint leaves 0.
    			float l = paint.measureText(categoryResult.get(i).getCategory_name()) + padding_left +padding_right;
        		lengths[i]=l;
    		}
    		allTextLength=allTextLength+lengths[i];
    	}
    	
    	int radioButtonWidth =RadioGroup.LayoutParams.WRAP_CONTENT;
    	for(int i=0;i<count ;i++){
    		radioButton = (RadioButton)LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
    		radioButton.setId(i);
    		if(categoryResult.get(i)!=null){
    			radioButton.setText(categoryResult.get(i).category_name);
    		}
    		// The screen width is shared in proportion to text length only when all tabs fit. For
    		// example, 100, 200 and 100 px on a 1080 px screen give 270, 540 and 270. Otherwise
    		// tabs keep WRAP_CONTENT and the row scrolls.
    		if(allTextLength<=phoneWidth){
    			radioButtonWidth = (int) (lengths[i]/allTextLength * phoneWidth);
    		}
    		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(radioButtonWidth, RadioGroup.LayoutParams.MATCH_PARENT);
    		tabGroup.addView(radioButton, layoutParams);
    	}
    	
    	
    	
    }
    
    /**
     * 创建加载失败时使用的视图 <br>
     * 1、确保在需要使用时创建<br>
     * 2、仅创建一次
     */
    private void ensureEmptyView()
    {
    	// A ViewStub can be inflated only once, so the stub is dropped after the first inflate and
    	// later calls reuse emptyView.
    	if(emptyView == null && queryFailedViewStub!=null)
    	{
    		emptyView = queryFailedViewStub.inflate();
    		emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
    		emptyView.setOnClickListener(this);
    		
    		//创建完成后，不再需要此对象
    		queryFailedViewStub = null;
    	}
    }
    
	private void requestCategories(){
		// Cancelling first keeps queryRequest pointing at the latest request, which onHttpResult
		// uses to drop older responses.
		cancelRequest();
		queryRequest = new CategoryQryRequest(this, "4", null);
		queryRequest.postRequest(context);
		showLoadingDialog(-1, true, 0);
	}
	
	private void cancelRequest(){
		if(queryRequest !=null){
			queryRequest.cancel();
			queryRequest = null;
		}
	}
	
	/**
	 * 1,传递过来的catetgory有效，优先处理，在category中查找category相同的项目，查到则处理，查不到进入2<br>
	 * 2，传递过来的prog有效，处理prog<br>
	 * 3,否则选中第一个tab
	 */
	private void selectInitialTab(){
		if(category !=null && StringUtils.isNotEmpty(category.category_id)
				&& categoryResult !=null && categoryResult.size()>0){
			int size = categoryResult.size();
			for(int i=0;i<size;i++){
				Category category = categoryResult.get(i);
				if(this.category.category_id.equals(category.category_id)){
					// Sent through the handler, so the scroll runs after the current message
					// finishes instead of inline.
					uiHandler.sendMessage(uiHandler.obtainMessage(1502, i, 0));
					return ;
				}
			}
		}
		if((prog !=null && StringUtils.isNotEmpty(prog.prog_name) && categoryResult !=null && categoryResult.size()>0)){
			
			// Category "-1" is the "常用" tab added in buildTabs. Matching by prog name is tried
			// only when that tab has at most one cached entry.
			Bgmusics_qry_by_categResult bgmusicResult = AppCache.getBgmusicResult("-1");
			if(bgmusicResult ==null || bgmusicResult.size()<=1){
				int size = categoryResult.size();
				for(int i=0;i<size;i++){
					Category category = categoryResult.get(i);
					if(prog.prog_name.equals(category.category_name)){
						uiHandler.sendMessage(uiHandler.obtainMessage(1502, i, 0));
						return ;
					}
				}
			}
				
		}
		scrollTabTo(0);
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int status) {
		dismissDialog();
		// The dialog is dismissed for every response, but only the current request's response is
		// processed.
		if(response == null ||response.getHttpRequest() != queryRequest){
			return;
		}
		// Status 1 and 2 are both shown as network failures. Any other status is parsed as a
		// CategoryQryResult.
		if(status==1){
			setLoadState(true, true);
		}else if(status == 2){
			setLoadState(true, true);
		}else{
			CategoryQryResult result = (CategoryQryResult) response;
			if(result.requestSuccess()){
				// cacheResult stays empty when the server returns no categories, and that empty
				// result is still saved below.
				CategoryQryResult cacheResult = new CategoryQryResult();
				
				if(result.size()>0){
					setLoadState(false,false);
					this.categoryResult =result;
					cacheResult.merge(result);
					
					cacheResult.addList(categoryResult.categories);
					buildTabs();
					addFragments(0);
					selectInitialTab();
				}else{
					setLoadState(true,false);
				}
				
				//保存数据到本地
				AppCache.saveBgmusicCategory(cacheResult);
			}else{
				setLoadState(true, false);
			}
		}
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void onTimerMessage(Message msg) {
		switch (msg.what) {
		case 1501:
			// 1501 arrives after onDelayedInit has read the cache. An empty cache falls back to
			// the network, and a filled one builds the UI without a request.
			if(categoryResult ==null || categoryResult.size() <=0){
				requestCategories();
				return;
			}else{
				buildTabs();
				addFragments(0);
				selectInitialTab();
			}
			

			
			break;
		case 1502:
			scrollTabTo(msg.arg1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeout(LoadingDialog d, int code) {
		
	}

	@Override
	protected void onDelayedInit() {
		// Only the cache read happens inside the posted task. All view work waits for message 1501
		// in onTimerMessage.
		AppCache.post(new Runnable() {
			
			@Override
			public void run() {
				categoryResult = AppCache.getBgmusicCategory();
				uiHandler.sendEmptyMessage(1501);
				
			}
		});
	}
	
	 @Override
	    public void onPageScrollStateChanged(int arg0) {
	    	
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    	
	    }

	    @Override
	    public void onPageSelected(int arg0) {
	    	scrollTabTo(arg0);
	    	EventTracker.reportEvent(context, "0203001_02");
	    }
	    
	    /**
	     * 依次处理除doPlay位置外的fragment，遇到返回true的即停止
	     * @param doPlay 跳过的位置
	     */
	    public void pauseOtherFragments(int doPlay){
	    	// Walks the other fragments and stops at the first one that reports a cancelled
	    	// download, so at most one is stopped per call.
	    	if(fragments !=null && !fragments.isEmpty()){
	    		for(int i=0,count = fragments.size();i<count;i++){
	    			if(doPlay == i ){
	    				continue;
	    			}
	    			if(fragments.get(i) !=null){
	    				// The cast holds because addFragments adds only BgMusicFragment instances.
	    				if(((BgMusicFragment)fragments.get(i)).cancelDownloadIfRunning()){
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }

	@Override
	public void onResume2() {
		super.onResume2();
		if(categoryResult!=null&&categoryResult.size()<=0){
		}
	}


	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.bgmusic_select_layout, null);
		bindViews(view);
		return view;
	}


	@Override
	public CharSequence getLoadingText() {
		return "背景音乐";
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		cancelRequest();
	}


	@Override
	public void onClick(View v) {
		// Tapping the failure view retries the category request.
		if(v == emptyView){
			requestCategories();
		}
	}

}
