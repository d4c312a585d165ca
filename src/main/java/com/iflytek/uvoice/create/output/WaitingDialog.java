/*
 * Progress dialog with a title, a 0 to 100 progress bar and a cancel button that only dismisses
 * it. Owners attach a dismiss listener so that their own work stops when it closes.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;

public class WaitingDialog extends BaseDialog implements View.OnClickListener{
    private String title;
    private TextView titleText;
    private ProgressBar progressBar;
    private View cancelButton;

    public WaitingDialog(Context context, String title){
        super(context);
        this.title = title;
    }

    /**
     * Works only after the dialog has been shown, because progressBar is set in onCreate. Values
     * are on the 0 to 100 scale set there, so 70 fills 70 percent.
     */
    public void updateProgress(int progress){
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View view) {
        if(view == cancelButton){
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_waiting_dialog);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        progressBar.setMax(100);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

    }
}
