/*
 * Builds the order payment screen: createView inflates the layout, attaches a
 * PayOrderPlatformFragment that receives the order, speaker label, price list, work id and synth
 * info as arguments, and fills in the order number and tips text. The fragment reports back
 * through PaySelectionListener: a channel change re-renders the price in 元 or 声币, and a successful
 * payment sets the paid flag and opens the user's works. The paid flag then steers the back key,
 * the feedback event and getStartIntent, so it has to be set before any of those run.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

/**
 * 支付页面Page
 */

public class PayOrderPage extends BaseUiController implements PayOrderPlatformFragment.PaySelectionListener {
	private TextView tipsText;
	private TextView priceText;
	private TextView sourcePriceText;
	private TextView orderIdText;
	private TextView paySuccessTipsText;

	private boolean paid;
	private Pay_order_genResult payOrder;
	private String workId;
	private Label speakerLabel;
	private Speaker_price_listResult priceResult;
	private SynthInfo synthInfo;

	private FragmentManager fragmentManager;
	private PayOrderPlatformFragment platformFragment;
	private PayOrderSuccessFragment successFragment;

	public PayOrderPage(Context context, Application app, AnimationActivity activity, Pay_order_genResult payOrder, String workid, Label speakerLabel, Speaker_price_listResult priceResult, SynthInfo synthInfo) {
		super(context, app, activity);
		this.payOrder = payOrder;
		this.workId = workid;
		this.speakerLabel = speakerLabel;
		this.priceResult = priceResult;
		this.synthInfo = synthInfo;
	}

	/**
	 * Renders the real price with its unit suffix in a 16dp span, and shows a struck-through
	 * original price only when the parsed source amount is larger than the parsed real one;
	 * nothing changes when the order carries no payOrder. A null option, or any type other than
	 * "1", is priced in 元.
	 */
	private void updatePriceText(PayOption option) {
		// 更新价格
		if (payOrder.payOrder != null) {
			String realAmount = payOrder.payOrder.getReal_amount();
			if ((StringUtils.isNotEmpty(realAmount))) {
				String priceStr = String.format("%s元", realAmount);
				if (option != null && "1".equals(option.type)) {
					// 声币
					priceStr = String.format("%s声币", realAmount);
				}
				SpannableString spanString = new SpannableString(priceStr);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
				// The span starts right after the amount, so only the unit suffix gets the size:
				// for "9.90元" the amount is 4 characters long and the span covers index 4 to 5.
				spanString.setSpan(span, realAmount.length(), priceStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				priceText.setText(spanString);
			}

			// 更新原价
			String sourceAmount = payOrder.payOrder.getSource_amount();
			// Both amounts go through NumberUtils.parseInt before the comparison; when the values
			// are equal, or the source is lower, the original-price view is hidden.
			int source = NumberUtils.parseInt(payOrder.payOrder.source_amount);
			int real = NumberUtils.parseInt(payOrder.payOrder.real_amount);
			if (StringUtils.isNotEmpty(sourceAmount) && source > real) {
				sourcePriceText.setVisibility(View.VISIBLE);
				String priceStr = String.format("原价：%s元", sourceAmount);
				if (option != null && "1".equals(option.type)) {
					priceStr = String.format("原价：%s声币", sourceAmount);
				}
				sourcePriceText.setText(priceStr);
			} else {
				sourcePriceText.setVisibility(View.GONE);
			}
		}
	}

	// 添加Fragment
	private void addFragments() {
		// Only platformFragment is added to R.id.container here; successFragment is just
		// constructed.
		fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 支付的Fragment
		platformFragment = new PayOrderPlatformFragment();
		// The page registers itself before the commit, so channel changes reach updatePriceText
		// and a successful payment reaches onPaySucceeded.
		platformFragment.setPaySelectionListener(this);
		Bundle bundle = new Bundle();
		// Each object placed with putSerializable must be Serializable to go into the Bundle.
		bundle.putSerializable("payorder", payOrder);
		bundle.putSerializable("speakerlabel", speakerLabel);
		bundle.putSerializable("price", priceResult);
		bundle.putString("workid", workId);
		bundle.putSerializable("synthinfo", synthInfo);
		platformFragment.setArguments(bundle);

		// 支付结果的Fragment
		successFragment = new PayOrderSuccessFragment();

		transaction.add(R.id.container, platformFragment);

		// commitAllowingStateLoss lets the transaction proceed even after the activity has saved
		// its state, at the cost of the change not being restored if the state is later recreated.
		transaction.commitAllowingStateLoss();
	}

	// 设置订单信息
	private void updateOrderInfo() {
		// Shows the order number and picks the tips: the free-text template filled with
		// getFreeTextNum when priceResult reports free(), the default tips otherwise. With no
		// payOrder.payOrder, the order number and tips texts are left as inflated.
		priceText.setVisibility(View.VISIBLE);
		paySuccessTipsText.setVisibility(View.VISIBLE);
		paySuccessTipsText.setVisibility(View.GONE);

		if (payOrder.payOrder != null) {
			orderIdText.setText(String.format("订单号：%s", payOrder.payOrder.order_no));
			// 判断有没有减免
			if (this.priceResult != null && this.priceResult.free()) {
				if (this.priceResult != null) {
					final int freeTextNum = this.priceResult.getFreeTextNum();
					tipsText.setText(String.format(activity.getString(R.string.payorder_free_tips), freeTextNum));
					tipsText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else {
					tipsText.setText(R.string.payorder_tips);
				}
			} else {
				tipsText.setText(R.string.payorder_tips);
			}
		}

	}

	/**
	 * Starts the home tab activity with the mine-tab flag, then the works list on top of it with
	 * animation, then finishes this page, so backing out of the works list lands on the home tab
	 * rather than on the payment screen.
	 */
	private void openMyWorks() {
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.putExtra("key_switch_tab_mine", true);
		activity.startActivity(intent);

		Intent myworkIntent = new Intent(activity, MyWorksActivity.class);
		myworkIntent.putExtra("from_type", 10);
		myworkIntent.putExtra("loc_video", 0);
		activity.startWithAnim(myworkIntent);

		activity.finish();
	}

	@Override
	protected View createView() {
		// 支付
		View view = LayoutInflater.from(context).inflate(R.layout.payorder_layout, null);

		tipsText = (TextView) view.findViewById(R.id.payorder_tips);
		priceText = (TextView) view.findViewById(R.id.price);
		sourcePriceText = (TextView) view.findViewById(R.id.source_price);
		// setFlags replaces every existing paint flag, which is why anti-aliasing is passed in
		// again alongside strike-through.
		sourcePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		orderIdText = (TextView) view.findViewById(R.id.orderid);
		paySuccessTipsText = (TextView) view.findViewById(R.id.paysuccess_tips);

		// The text views are looked up first because updateOrderInfo writes to them straight away.
		addFragments();
		updateOrderInfo();
		return view;
	}


	@Override
	public boolean onBackKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key down event is offered to handleBackPressed; other keys, key-up events
		// and unhandled presses fall through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && handleBackPressed()) {
			return true;
		}
		return super.onBackKeyDown(keyCode, event);
	}

	/**
	 * The event reported depends on whether onPaySucceeded has already set paid.
	 */
	public void reportFeedback() {
		if (paid)
			EventTracker.reportEvent(context, "feedback_paysuccess");
		else
			EventTracker.reportEvent(context, "feedback_paystart");
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void markActive() {
		// Starts timing event 1000001_06 each time the page becomes active; onDestroy2 ends it.
		super.markActive();
		EventTracker.beginEvent(context, "1000001_06");
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		EventTracker.endEvent(context, "1000001_07", "1000001_06");
	}

	@Override
	public CharSequence getLoadingText() {
		return "支付订单";
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int timeout) {
	}

	@Override
	public Intent getStartIntent() {
		// A caller gets a non-null intent only after payment succeeded; before that it gets null.
		return paid ? new Intent() : null;
	}

	@Override
	public void onChannelChanged(PayOption option) {
		updatePriceText(option);
	}

	@Override
	public void onPaySucceeded(String orderNO) {
		// paid is set before navigating, so a later back press or getStartIntent sees the
		// succeeded state.
		paid = true;
		openMyWorks();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Returns true when it takes over the back press. After payment it finishes with RESULT_OK.
	 * Before payment, with a platform fragment present, it either asks for confirmation (payment
	 * not yet confirmed) or finishes directly, and in both paths it returns the synthesized output
	 * URL when the fragment has one. With no payment and no fragment it returns false, so the base
	 * handler runs.
	 */
	public boolean handleBackPressed() {
		boolean handled = false;
		if (paid) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			handled = true;
		} else if (platformFragment != null) {
			if (!platformFragment.payConfirmed) {
				// The confirm button ("继续支付") keeps the user on the page, since onConfirm does
				// nothing; only the cancel button leaves.
				ConfirmDialog confirmDialog = new ConfirmDialog(context, "", "是否取消支付订单?", "继续支付", "取消", false);
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
					}

					@Override
					public void onCancel() {
						// The synth info is read from the fragment at click time rather than from
						// this page's own synthInfo field.
						SynthInfo synthInfo = platformFragment.getSynthInfo();
						if (synthInfo != null && StringUtils.isNotEmpty(synthInfo.outputUrl)) {
							Intent intent = new Intent();
							intent.putExtra("url", synthInfo.outputUrl);
							activity.setResult(Activity.RESULT_OK, intent);
						}

						activity.finish();
					}
				});
				confirmDialog.show();
			} else {
				SynthInfo synthInfo = platformFragment.getSynthInfo();
				if (synthInfo != null && StringUtils.isNotEmpty(synthInfo.outputUrl)) {
					Intent intent = new Intent();
					intent.putExtra("url", synthInfo.outputUrl);
					activity.setResult(Activity.RESULT_OK, intent);
				}
				activity.finish();
			}
			// handled is true even when only a dialog was shown, so the same back press does not
			// also close the page.
			handled = true;
		}
		return handled;
	}

}
