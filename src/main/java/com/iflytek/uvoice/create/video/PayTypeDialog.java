package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.RechargeActivity;
import com.iflytek.uvoice.user.RechargeDialog;

/**
 * 视频作品的支付方式选择：声币(余额不足时可去充值)、支付宝、微信
 */
public class PayTypeDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * The owner Activity must forward its result for this code to onRechargeResult.
	 */
	private static final int REQUEST_RECHARGE = 10;

	/**
	 * Kept because only an Activity can start the recharge page for a result.
	 */
	private Context owner;
	private Pay_order_genResult payOrder;
	private RechargeDialog.PlatformListener listener;
	private String payType;
	private View shengbiButton, alipayButton, wxpayButton, confirmButton;
	private ImageView shengbiIcon, alipayIcon, wxpayIcon;
	private TextView rechargeText;

	public PayTypeDialog(Context context, Pay_order_genResult payOrder, RechargeDialog.PlatformListener listener) {
		super(context);
		this.owner = context;
		this.payOrder = payOrder;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_pay_type);
		TextView priceText = (TextView) findViewById(R.id.pay_price);
		shengbiButton = findViewById(R.id.shengbi);
		alipayButton = findViewById(R.id.alipay);
		wxpayButton = findViewById(R.id.wxpay);
		confirmButton = findViewById(R.id.confirmbtn);
		shengbiIcon = (ImageView) findViewById(R.id.shengbi_selecticon);
		alipayIcon = (ImageView) findViewById(R.id.alipay_selecticon);
		wxpayIcon = (ImageView) findViewById(R.id.wxpay_selecticon);
		rechargeText = (TextView) findViewById(R.id.recharge);
		shengbiButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		wxpayButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		// The price is shown only when the order is present.
		if (payOrder != null && payOrder.payOrder != null) {
			priceText.setText(getContext().getString(R.string.pay_type_price, payOrder.payOrder.getPay_amount()));
		}
		if (!PayOrderPlatformFragment.isWxPayEnabled(getContext())) {
			wxpayButton.setVisibility(View.GONE);
		}
		// Default choice is "1" when the balance covers the order, otherwise "3" if WeChat pay is
		// enabled, otherwise "2". These strings reach the listener unchanged.
		select(isShengbiEnough() ? "1" : PayOrderPlatformFragment.isWxPayEnabled(getContext()) ? "3" : "2");
	}

	// 声币余额是否够付本单
	private boolean isShengbiEnough() {
		if (payOrder == null || payOrder.payOrder == null) {
			return false;
		}
		PayDiscount discount = payOrder.getShengbiDiscount();
		// Prefers the shengbi discount price. For example, a balance of 500 against a discount
		// amount of "450" counts as enough.
		String amount = discount != null ? discount.pay_amount : payOrder.payOrder.pay_amount;
		return UserManager.getInstance().priceCents >= NumberUtils.toInt(amount);
	}

	private void select(String type) {
		payType = type;
		shengbiIcon.setImageResource("1".equals(type) ? R.drawable.pay_platform_sel : R.drawable.pay_platform_unsel);
		alipayIcon.setImageResource("2".equals(type) ? R.drawable.pay_platform_sel : R.drawable.pay_platform_unsel);
		wxpayIcon.setImageResource("3".equals(type) ? R.drawable.pay_platform_sel : R.drawable.pay_platform_unsel);
		// A negative balance is shown as 0.
		int coins = Math.max(0, UserManager.getInstance().priceCents);
		// The hint is cleared when the balance is enough.
		rechargeText.setText(isShengbiEnough() ? "" : getContext().getString(R.string.pay_type_balance, PayOrder.getYuan(coins)));
	}

	@Override
	public void onClick(View v) {
		if (v == shengbiButton) {
			select("1");
		} else if (v == alipayButton) {
			select("2");
		} else if (v == wxpayButton) {
			select("3");
		} else if (v == rechargeText && owner instanceof Activity) {
			Intent intent = new Intent(owner, RechargeActivity.class);
			intent.putExtra("forconsumption", true);
			((Activity) owner).startActivityForResult(intent, REQUEST_RECHARGE);
		} else if (v == confirmButton) {
			// The dialog is dismissed before the listener runs.
			dismiss();
			if (listener != null) {
				listener.onPlatformSelected(payType);
			}
		}
	}

	/**
	 * 充值页面返回：余额够了就改用声币支付
	 */
	public void onRechargeResult(int requestCode, int resultCode, Intent data) {
		// rechargeText is non-null only after onCreate, so a result arriving before then is
		// ignored.
		if (requestCode == REQUEST_RECHARGE && resultCode == Activity.RESULT_OK && rechargeText != null) {
			// Keeps the current choice while the balance is still short.
			select(isShengbiEnough() ? "1" : payType);
		}
	}
}
