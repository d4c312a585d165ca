/*
 * Adapts the shared anchor tab for virtual anchors. It hides the tips view, lists speakers with a
 * VirtualAnchorAdapter and loads the cached virtual-anchor result for category "1". It also opens
 * and closes view-duration events as the tab is shown and hidden.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class VirtualAnchorTabFragment extends BaseAnchorTabFragment {

	@Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
	  View view = super.createContentView(inflater, container, savedInstanceState);
	  // tipsView exists only once the base class has built the view, which is why it is hidden
	  // after the super call.
	  tipsView.setVisibility(View.GONE);
	  return view;
  }
	
	@Override
	public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakerList) {
		// The adapter gets the activity, the list, this fragment as listener and a true flag.
		return new VirtualAnchorAdapter(activity, speakerList,this,true);
	}
	
	@Override
	protected void onVisibleChanged(boolean isVisible) {
		super.onVisibleChanged(isVisible);
		if(isVisible){
			onUserShow();
			EventTracker.beginEvent(activity, "0701000_06");
		}else{
			onUserHide();
			EventTracker.endEvent(activity, "0701000_07", "0701000_06");
		}
	}
	
	@Override
	protected void onFirstVisible() {
	  super.onFirstVisible();
	  // The view-duration event is opened on first visibility; onVisibleChanged opens and closes
	  // it on later changes.
	  EventTracker.beginEvent(activity, "0701000_06");
	}
	
	@Override
  public SpeakersQryByCategResult loadData() {
	  return AppCache.getVirtualAnchors();
  }

	@Override
  public String getCategory() {
	  return "1";
  }
}
