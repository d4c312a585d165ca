/*
 * A dialog offering three contact routes and a cancel button. onCreate binds the four views, and
 * onClick dispatches by view identity. Each route takes its target from an explicit value, the
 * cached AppBaseConfigResult or a string resource, in that order of precedence. It then hands the
 * target to an external app or the browser.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.AppUtils;
import com.iflytek.common.util.BrowserUtils;
import com.iflytek.common.util.ClipboardUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

public class PlatformDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private View taobaoView;
    private View wxView;
    private View qqView;
    private View cancelView;
    private String shopUrl;

    public PlatformDialog(Context context, String shopUrl){
        super(context);
        this.context = context;
        this.shopUrl = shopUrl;
    }

    /**
     * Starts an activity for the URI in a new task. Any failure, such as no app handling the
     * scheme, is ignored without feedback.
     */
    private void openUri(String uri){
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri));
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void openShop(){
        // Precedence is the constructor's shopUrl, then shops_url from the cached config, then the
        // shopurl string. Nothing opens if the chosen value is empty.
        String url = shopUrl;
        if(StringUtils.isEmpty(url)){
            AppBaseConfigResult baseConfigResult = AppCache.getAppBaseConfig();
            if(baseConfigResult != null && StringUtils.isNotEmpty(baseConfigResult.shops_url)){
                url = baseConfigResult.shops_url;
            }else{
                url = getContext().getString(R.string.shopurl);
            }
        }
        if(StringUtils.isNotEmpty(url)){
            BrowserUtils.openUrl(getContext(), url);
        }
    }

    private void openWeixin(){
        // When the check fails, only a short toast is shown.
        if(!AppUtils.isWeixinInstalled(context)) {
            Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
        }else {
            // The account defaults to the wx_account string and is replaced by weixin_account from
            // the cached config when that is non-empty.
            String accountId = getContext().getString(R.string.wx_account);
            AppBaseConfigResult baseConfigResult = AppCache.getAppBaseConfig();
            if(baseConfigResult != null && StringUtils.isNotEmpty(baseConfigResult.weixin_account)){
                accountId = baseConfigResult.weixin_account;
            }

            final ConfirmDialog dialog = new ConfirmDialog(getContext(), String.format(getContext().getString(R.string.add_wxaccount_tips), accountId), null, false);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    openUri("weixin://");
                }
                @Override
                public void onCancel() {
                }
            });
            dialog.show();
            ClipboardUtils.copy(context, accountId);
        }
    }

    private void openQq(){
        if(!AppUtils.isQqInstalled(context)){
            Toast.makeText(context, "您尚未安装QQ", Toast.LENGTH_SHORT).show();
        }else {
            // Same precedence as the account above: the peiyinge_QQ string unless the config's qq
            // is non-empty. The value fills the uin parameter of the mqqwpa URI.
            String qq = getContext().getString(R.string.peiyinge_QQ);
            AppBaseConfigResult baseConfigResult = AppCache.getAppBaseConfig();
            if(baseConfigResult != null && StringUtils.isNotEmpty(baseConfigResult.qq)){
                qq = baseConfigResult.qq;
            }
            openUri(String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", qq));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so they must be the ones bound in onCreate, which is
        // also where these listeners are set.
        if(v == taobaoView){
            openShop();
        }else if(v == wxView){
            openWeixin();
        }else if(v == qqView){
            openQq();
        }else if(v == cancelView){
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realanchor_platform_dialog);
        taobaoView = findViewById(R.id.taobaoview);
        wxView = findViewById(R.id.wxview);
        qqView = findViewById(R.id.qqview);
        cancelView = findViewById(R.id.cancel);
        taobaoView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
