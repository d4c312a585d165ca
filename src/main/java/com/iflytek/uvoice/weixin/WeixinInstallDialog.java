/*
 * Shows a confirm dialog with the given tip and 安装 / 取消 buttons; confirming opens the WeChat
 * website through an ACTION_VIEW intent, and cancelling does nothing.
 */
package com.iflytek.uvoice.weixin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.controlview.dialog.ConfirmDialog;

public class WeixinInstallDialog {
    public static void show(final Context context, String tips) {
        ConfirmDialog dialog = new ConfirmDialog(context, tips, "", "安装", "取消", false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Failures from startActivity, such as no app able to open the link, are caught
                // and printed so the tap does not crash.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
