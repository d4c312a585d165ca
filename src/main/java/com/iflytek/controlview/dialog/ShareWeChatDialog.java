/*
 * Dialog with a button that opens WeChat when it is installed and otherwise shows a short toast
 * saying it is not installed. A separate close button dismisses the dialog.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.iflytek.lib.system.WeChatHelper;
import com.iflytek.controlview.ResourceIds;

/**
 * 引导分享到朋友圈
 */
public class ShareWeChatDialog extends BaseDialog implements OnClickListener
{
    private View closeButton;

    private View wxButton;

    private Context context;

    public ShareWeChatDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        if (v == wxButton)
        {
            // The dialog stays open after WeChat is opened, and only the close button dismisses
            // it.
            if (WeChatHelper.isWeChatInstalled(context))
            {
                WeChatHelper.openWeChat(context);
            }
            else
            {
                Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
            }
        }
        else if (v == closeButton)
        {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.dlg_sharevideo_circle);
        wxButton = findViewById(ResourceIds.Id.rl_open_wx);
        closeButton = findViewById(ResourceIds.Id.iv_dlg_close);
        // Views are looked up in onCreate, so clicks can only arrive after the layout has been
        // set.
        wxButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }
}
