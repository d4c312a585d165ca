/*
 * Builds the anchor detail page from a speaker list passed in the intent, or else from a single
 * speaker number read from the launch URI. When neither is present it returns no controller.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

public class VirtualAnchorDetailActivity extends BaseTitleActivity{

	private VirtualAnchorDetailPage anchorPage;
	
	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected BaseUiController createController() {
		Intent intent = getIntent();
		// The extras are the speakers list, the index of the speaker to open (default 0) and the
		// forselectanchor flag, which is passed on unchanged.
		ArrayList<Speaker> mSpeakerList = (ArrayList<Speaker>) intent.getSerializableExtra("speakers");
		int index = intent.getIntExtra("index", 0);
		boolean forSelectAnchor = intent.getBooleanExtra("forselectanchor", false);
		if (mSpeakerList == null || mSpeakerList.isEmpty()) {
			String speakerNo = null;
			Uri uri = getIntent().getData();
			if (uri != null) {
				speakerNo = uri.getQueryParameter("id");
				if (speakerNo == null){
					String scheme = uri.getScheme() + "://";
					String s = "query?" + uri.toString().substring(scheme.length());
					uri = Uri.parse(scheme + s);
					speakerNo = uri.getQueryParameter("id");
				}
			}
			// A speaker taken from the URI carries only its number and always opens at index 0.
			if(StringUtils.isNotEmpty(speakerNo)){
				mSpeakerList = new ArrayList<Speaker>();
				Speaker speaker = new Speaker();
				speaker.speaker_no =  speakerNo;
				mSpeakerList.add(speaker);
				index = 0;
			}
			if (mSpeakerList != null && !mSpeakerList.isEmpty()) {
				anchorPage = new VirtualAnchorDetailPage(this, getApplication(), this, mSpeakerList,index,forSelectAnchor);
			}else{
				// With no list and no usable id, the controller is null.
				return null;
			}
		}else{
			anchorPage = new VirtualAnchorDetailPage(this, getApplication(), this, mSpeakerList,index,forSelectAnchor);
		}
	
		return anchorPage;
	}

	@Override
	protected void onRightNavClick() {
		
	}
	
	
}
