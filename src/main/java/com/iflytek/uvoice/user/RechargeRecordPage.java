/*
 * Lists the current user's recharge orders in a pull-to-refresh list, 20 per page. loadData seeds
 * pageData from the per-user cache, refresh asks for page 0 and load-more for the page after
 * pageData.page_number. Each loaded response is written back to the cache under the user id.
 * setListVisible builds the adapter on first use and afterwards only swaps in the new order list.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.pay.RechargeOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.res.BasePullRefreshList;
import com.iflytek.uvoice.user.adapter.RechargeRecordAdapter;

public class RechargeRecordPage extends BasePullRefreshList {

	public RechargeRecordPage(Context context, Application application,
			AnimationActivity activity) {
		super(context, application, activity);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
	}

	@Override
	public void onDataLoaded(PagedResponse response) {
		// A null response or one of another type is ignored and not cached.
		if (response != null && response instanceof Recharge_order_listResult) {
			AppCache.saveRechargeRecords((Recharge_order_listResult)response, UserManager.getInstance()
					.getUserId());
		}
	}

	@Override
	public void setListVisible(boolean isEmpty) {
		// The isEmpty flag is not read; nothing happens while pageData is still null.
		if (pageData != null) {
			if (adapter == null) {
				adapter = new RechargeRecordAdapter(
						((Recharge_order_listResult) pageData).rechargeOrders);
				recyclerView.setAdapter(adapter);
			} else {
				((RechargeRecordAdapter) adapter)
						.setOrders(((Recharge_order_listResult) pageData).rechargeOrders);
			}
		}
	}

	@Override
	public void onMoreDataLoaded(PagedResponse response) {
		// Appends the new orders into pageData, which must already hold a
		// Recharge_order_listResult for the cast to succeed.
		if (response != null && response instanceof Recharge_order_listResult) {
			((Recharge_order_listResult) pageData)
					.addList(((Recharge_order_listResult) response).rechargeOrders);
		}
	}

	@Override
	public CharSequence getLoadingText() {
		return UVoiceApplication.getInstance().getString(R.string.recharge_record);
	}

	@Override
	public void loadData() {
		// May leave pageData null when the cache holds nothing for this user.
		pageData = AppCache.getRechargeRecords(UserManager.getInstance()
				.getUserId());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public PageableRequest createLoadMoreRequest() {
		// Example: with pageData.page_number 2 the request asks for page 3 with size 20; pageData
		// must be non-null here.
		return new RechargeOrderListRequest(this, pageData.page_number + 1,
				20);
	}

	@Override
	public PageableRequest createRefreshRequest() {
		return new RechargeOrderListRequest(this, 0, 20);
	}

}
