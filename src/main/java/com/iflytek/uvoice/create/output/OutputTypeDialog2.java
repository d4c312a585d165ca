/*
 * Dialog that offers export as a file or as a link, plus help and cancel. It wires its views the
 * same way as the platform dialog. Here both choices dismiss the dialog before they notify the
 * listener, so any follow-up screen the listener opens is not covered by this dialog.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPage;

public class OutputTypeDialog2 extends BaseDialog implements View.OnClickListener {
	private View helpButton;
	private View fileButton;
	private View linkButton;
	private View cancelButton;
	public OutputTypeDialog2(Context context, TypeSelectListener listener) {
		super(context);
		this.listener = listener;
	}
	public interface TypeSelectListener {
		public void onTypeSelected(int type);
	}
	private TypeSelectListener listener;
	@Override
	public void onClick(View v) {
		if (v == fileButton) {
			// The dialog is dismissed even when no listener is set. The file choice then reports
			// type 1.
			dismiss();
			if (listener != null) {
				listener.onTypeSelected(1);
			}
		}
		else if (v == linkButton) {
			// The link choice dismisses first as well and reports type 2.
			dismiss();
			if (listener != null) {
				listener.onTypeSelected(2);
			}
		}
		else if (v == helpButton) {
			// Help leaves the dialog open and launches the same export help page as the platform
			// dialog, with the same title-bar extras.
			Intent intent = new Intent(getContext(),CommonH5Activity.class);
			intent.putExtra("link_url", LoginPage.buildH5Url(getContext().getString(R.string.help_url_export),getContext()));
			intent.putExtra("title", getContext().getString(R.string.export_help));
			intent.putExtra("right_action", 2);
			intent.putExtra("righttv_text", "反馈");
			getContext().startActivity(intent);
		}
		else if (v == cancelButton) {
			// Cancel only dismisses and reports nothing to the listener.
			dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_output_type_dialog);
		
		fileButton = findViewById(R.id.output_file);
		linkButton = findViewById(R.id.output_link);
		helpButton = findViewById(R.id.help);
		cancelButton = findViewById(R.id.cancel);
		
		helpButton.setOnClickListener(this);
		linkButton.setOnClickListener(this);
		fileButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
