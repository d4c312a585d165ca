/*
 * Dialog that asks whether an audio work is exported as a file or as a link, and reports the
 * choice to the listener as 1 or 2. WorksExporter sends 1 to its file route and 2 to its link
 * route. The help page and the scan-to-export screen are also offered here, and both keep the
 * dialog open.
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

public class OutputTypeDialog extends BaseDialog implements View.OnClickListener{
    private OnTypeSelectedListener listener;
    private View fileButton, linkButton, helpButton, usbButton, cancelButton;
    private String worksId;
    private Activity activity;
    public interface OnTypeSelectedListener{
        public void onTypeSelected(int type);
    }
    /**
     * Requires an Activity context, which is cast and kept for startActivityForResult; any other
     * context throws ClassCastException.
     */
    public OutputTypeDialog(Context context, String worksId, OnTypeSelectedListener listener){
        super(context);
        this.listener = listener;
        this.worksId = worksId;
        this.activity = (Activity)context;
    }

    @Override
    public void onClick(View view) {
        if(view == fileButton){
            // Dismissing before the callback lets the listener open its next dialog, or a waiting
            // dialog, without this one still on screen.
            dismiss();
            if(null != listener) {
                listener.onTypeSelected(1);
            }
        }else if(view == linkButton){
            dismiss();
            if(null != listener) {
                listener.onTypeSelected(2);
            }
        }else if(view == helpButton){
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            intent.putExtra("link_url",LoginPage.buildH5Url(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        }else if(view == cancelButton){
            dismiss();
        }else if(view == usbButton){
            // Passes the work id under worksid and starts from the Activity with request code 1,
            // so the result returns to that Activity; the choice is also logged through
            // EventTracker.
            Intent intent = new Intent(getContext(), QrOutputActivity.class);
            intent.putExtra("worksid", worksId);
            activity.startActivityForResult(intent, 1);
            EventTracker.reportEvent(activity, "0803002_01");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All five views share this dialog as their click listener, and onClick distinguishes them
        // by reference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_type_dialog);

        fileButton = findViewById(R.id.output_file);
        linkButton = findViewById(R.id.output_link);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);
        usbButton = findViewById(R.id.tv_usb);

        usbButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
