/*
 * Activity that hosts the pay-order screen. The base title activity asks createController for its
 * UI controller. Here that controller is a PayOrderPage built from intent extras, and it is only
 * built when a pay order with a non-null inner order was passed. Some extras are kept in public
 * fields (fromType, preLogin, prog, sampleId, sampleName) where other code can read them. The rest
 * go straight to the page. The right title action opens a contact page, and the left one first
 * lets the page handle back navigation.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Intent;
import android.os.Bundle;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPage;

public class PayOrderActivity extends BaseTitleActivity {
    private PayOrderPage adapter;
    public int fromType;
    
    public String preLogin;

    public Prog prog;
    public String sampleId;
    public String sampleName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label's click is handled in onRightNavClick, which opens the contact page.
        rightNavLabel.setText("反馈");
    }
    
    @Override
    protected int getContentLayoutId() {
    	return 2;
    }
    
    @Override
    protected BaseUiController createController() {
        
    	BaseUiController ret = null;
        // With no "payorder" extra, or one whose payOrder is null, no other extra is read. null is
        // returned and adapter stays null.
        Pay_order_genResult payOrder = (Pay_order_genResult) getIntent().getSerializableExtra("payorder");
        if (payOrder != null && payOrder.payOrder != null) {
            String workId = getIntent().getStringExtra("workid");

            sampleId = getIntent().getStringExtra("sampleid");
            sampleName = getIntent().getStringExtra("samplename");
            prog = (Prog) getIntent().getSerializableExtra("prog");
            preLogin = getIntent().getStringExtra("pre_login");
            // fromType falls back to 0 when the extra is absent.
            this.fromType = getIntent().getIntExtra("fromtype", 0);
            Label speakerLabel = (Label) getIntent().getSerializableExtra("speakerlabel");
            Speaker_price_listResult price = (Speaker_price_listResult) getIntent().getSerializableExtra("price");
            SynthInfo synthSettings = (SynthInfo) getIntent().getSerializableExtra("synthinfo");
            adapter = new PayOrderPage(this, getApplication(), this, payOrder, workId, speakerLabel, price, synthSettings);
            ret = adapter;
        }
        return ret;
    }

    @Override
    protected void onRightNavClick() {
        AppBaseConfigResult config = AppCache.getAppBaseConfig();
        // The contact URL comes from a string resource unless the cached app config supplies a
        // non-empty contact_url. In that case the config value wins.
        String contactsusUrl = this.getString(R.string.contactsus_url);
        if(config != null && StringUtils.isNotEmpty(config.contact_url)) {
            contactsusUrl = config.contact_url;
        }

        Intent intent = new Intent(this,CommonH5Activity.class);
        intent.putExtra("link_url", LoginPage.buildH5Url(contactsusUrl,this));
        intent.putExtra("title", this.getString(R.string.settings_contactsus));
        intent.putExtra("right_action", 3);
        intent.putExtra("righttv_text", "留言");
        this.startWithAnim(intent);
        // Feedback is reported to the page after the contact page starts. It is skipped when no
        // page was built.
        if(adapter != null){
            adapter.reportFeedback();
        }
    }

    @Override
    public void onLeftNavClick() {
    	// If the page consumes the back action the activity stays. Otherwise the base behaviour
    	// runs.
    	if (!adapter.handleBackPressed())
    		super.onLeftNavClick();
    }
}
