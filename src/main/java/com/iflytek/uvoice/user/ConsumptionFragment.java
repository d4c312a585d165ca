/*
 * Shows the signed-in user's payment orders in a pull-to-refresh list, 20 orders per request.
 * loadData reads the cached orders for the current user id into pageData, and setListVisible shows
 * them. A refresh response is written back to that per-user cache, while a load-more response is
 * appended to pageData. The adapter is created on the first setListVisible call and only handed
 * new orders after that.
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
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.res.BasePullRefreshList;
import com.iflytek.uvoice.user.adapter.ConsumptionAdapter;

public class ConsumptionFragment extends BasePullRefreshList {

	public ConsumptionFragment(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int flag) {
		
	}

	@Override
	public PageableRequest createLoadMoreRequest() {
		// The next page is one past the page held in pageData, so pageData must already be set;
		// for example, page_number 2 asks for page 3.
		return new PayOrderListRequest(this, pageData.page_number + 1, 20);
	}

	@Override
	public PageableRequest createRefreshRequest() {
		// A refresh always restarts from page 0.
		return new PayOrderListRequest(this, 0, 20);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	public void loadData() {
		pageData = AppCache.getConsumptionOrders(UserManager.getInstance().getUserId());
	}

	@Override
	public void setListVisible(boolean visiable) {
		// Nothing is shown until loadData or a response has set pageData.
		if (pageData != null) {
			if (adapter == null) {
				adapter = new ConsumptionAdapter(((Pay_order_listResult)pageData).payOrders);
				recyclerView.setAdapter(adapter);
			} else {
				((ConsumptionAdapter)adapter).setOrders(((Pay_order_listResult)pageData).payOrders);
			}
		}
	}

	@Override
	public void onDataLoaded(PagedResponse response) {
		if (response != null && response instanceof Pay_order_listResult) {
			// The response is stored under the current user id, which is the same key loadData
			// reads.
			AppCache.saveConsumptionOrders((Pay_order_listResult)response,
					UserManager.getInstance().getUserId());
		}
	}

	@Override
	public CharSequence getLoadingText() {
		return context.getString(R.string.minetab_comsumption);
	}

	@Override
	public void onMoreDataLoaded(PagedResponse response) {
		// A load-more result is appended in place to the orders already in pageData.
		if (response != null && response instanceof Pay_order_listResult) {
			((Pay_order_listResult)pageData).addList(((Pay_order_listResult)response).payOrders);
		}
	}

}
