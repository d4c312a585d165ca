/*
 * Shows a payment-platform picker whose two options are tracked as the codes "2" and "3"; tapping
 * an option moves the selection icon, and the confirm button hands the current code to
 * PlatformListener.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;

public class RechargeDialog extends BaseDialog implements OnClickListener {
    private View alipayButton, wxpayButton, confirmButton;
    private ImageView alipayIcon, wxpayIcon;
    /**
     * "2" for the alipay option and "3" for the wxpay option; set in onCreate and on each option
     * click.
     */
    private String selectedPlatform;
    private PlatformListener platformListener;

    public interface PlatformListener {
        public void onPlatformSelected(String paymentPlatform);
    }

    public RechargeDialog(Context context, PlatformListener platformListener) {
        super(context);
        this.platformListener = platformListener;
    }

    /**
     * Any other value, such as null, leaves both icons unchanged.
     */
    private void updatePlatformIcons() {
        if("2".equals(selectedPlatform)) {
            alipayIcon.setImageResource(R.drawable.pay_platform_sel);
            wxpayIcon.setImageResource(R.drawable.pay_platform_unsel);
        } else if("3".equals(selectedPlatform)) {
            alipayIcon.setImageResource(R.drawable.pay_platform_unsel);
            wxpayIcon.setImageResource(R.drawable.pay_platform_sel);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == alipayButton) {
            selectedPlatform = "2";
            updatePlatformIcons();
        } else if (v == wxpayButton) {
            selectedPlatform = "3";
            updatePlatformIcons();
        } else if (v == confirmButton) {
            // With a null listener, confirm does nothing.
            if (platformListener != null) {
                platformListener.onPlatformSelected(selectedPlatform);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_dialog);
        alipayButton = findViewById(R.id.alipay);
        alipayIcon = (ImageView) findViewById(R.id.alipay_selecticon);
        wxpayButton = findViewById(R.id.wxpay);
        wxpayIcon = (ImageView) findViewById(R.id.wxpay_selecticon);
        alipayButton.setOnClickListener(this);
        wxpayButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.confirmbtn);
        confirmButton.setOnClickListener(this);

        // Preselects "3" when isWxPayEnabled is true; otherwise the wxpay row is hidden and "2" is
        // preselected, so confirm cannot send the code of a hidden option.
        if(PayOrderPlatformFragment.isWxPayEnabled(getContext())){
        	selectedPlatform = "3";
        }else{
        	wxpayButton.setVisibility(View.GONE);
        	selectedPlatform = "2";
        }
        updatePlatformIcons();
    }

}
