/*
 * Dialog that lets the user pick where to send an exported work. It offers two share targets,
 * reported to the listener as codes 1 and 2, plus an in-app help page and a scan-to-export screen.
 * The dialog is its own click listener, and onCreate wires all five views to it, so onClick tells
 * them apart by reference.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPage;

public class OutputPlatformDialog extends BaseDialog implements View.OnClickListener{
    private OnPlatformSelectedListener listener;
    private View qqButton, wxButton, helpButton, cancelButton, usbButton;
    private String worksId;
    private Activity activity;

    public interface OnPlatformSelectedListener{
        public void onPlatformSelected(int platform);
    }

    /**
     * The context must be an Activity, because it is cast here and later used for
     * startActivityForResult; any other context throws ClassCastException at construction.
     */
    public OutputPlatformDialog(Context context, String worksId, OnPlatformSelectedListener listener){
        super(context);
        this.listener = listener;
        this.worksId = worksId;
        activity = (Activity)context;
    }

    @Override
    public void onClick(View view) {
        if(view == cancelButton){
            cancel();
        }else if(view == qqButton){
            // The two platform buttons leave the dialog open, so closing it is up to the listener,
            // as WorksExporter does after a successful share.
            if(null != listener) {
                listener.onPlatformSelected(1);
            }
        }else if(view == helpButton){
            // Opens the export help page in CommonH5Activity. The help_url_export string is passed
            // through LoginPage.buildH5Url, and right_action and righttv_text configure the page's
            // right-hand action.
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            intent.putExtra("link_url",LoginPage.buildH5Url(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        }else if(view == wxButton){
            if(null != listener) {
                listener.onPlatformSelected(2);
            }
        }else if(view == usbButton){
            Intent intent = new Intent(getContext(), QrOutputActivity.class);
            intent.putExtra("worksid", worksId);
            // Started from the Activity with request code 1, so the result goes to that Activity's
            // onActivityResult, not to this dialog.
            activity.startActivityForResult(intent, 1);
            EventTracker.reportEvent(activity, "0803002_01");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_platform_dialog);

        qqButton = findViewById(R.id.output_qq);
        wxButton = findViewById(R.id.output_wx);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);
        usbButton = findViewById(R.id.tv_usb);
        helpButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        usbButton.setOnClickListener(this);

    }
}
