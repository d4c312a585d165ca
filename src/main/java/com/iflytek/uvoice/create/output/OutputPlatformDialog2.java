/*
 * Dialog that lets the user pick an output platform, open an export help page or cancel. onCreate
 * inflates the layout, looks up the four views and registers the dialog itself as their click
 * listener, and onClick tells them apart by reference. A platform tap is passed as an integer code
 * to the listener given at construction. The help tap starts CommonH5Activity with the export help
 * URL built from a string resource.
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

public class OutputPlatformDialog2 extends BaseDialog implements View.OnClickListener {
	
	private View qqButton;
	private View wxButton;
	private View helpButton;
	private View cancelButton;
	
	public interface PlatformSelectListener {
		public void onPlatformSelected(int type);
	}
	
	private PlatformSelectListener listener;
	public OutputPlatformDialog2(Context context, PlatformSelectListener listener) {
		super(context);
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Cancel goes through cancel(). The platform buttons leave the dialog open, so closing it
		// after a choice is up to the listener.
		if (v == cancelButton) {
			cancel();
		}
		else if (v == qqButton){
			// The view bound to R.id.output_qq reports code 1 and the view bound to R.id.output_wx
			// reports code 2. Either tap is silently ignored when no listener was given.
			if (listener != null) {
				listener.onPlatformSelected(1);
			}
		}
		else if (v == helpButton){
			// The dialog stays open while the help page starts. The extras are read by
			// CommonH5Activity: link_url, title, and the right_action and righttv_text pair for
			// its title bar.
			Intent intent = new Intent(getContext(),CommonH5Activity.class);
			intent.putExtra("link_url", LoginPage.buildH5Url(getContext().getString(R.string.help_url_export),getContext()));
			intent.putExtra("title", getContext().getString(R.string.export_help));
			intent.putExtra("right_action", 2);
			intent.putExtra("righttv_text", "反馈");
			getContext().startActivity(intent);
		}
		else if (v == wxButton){
			if (listener != null) {
				listener.onPlatformSelected(2);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_output_platform_dialog);
		
		qqButton = findViewById(R.id.output_qq);
		wxButton = findViewById(R.id.output_wx);
		helpButton = findViewById(R.id.help);
		cancelButton = findViewById(R.id.cancel);
		
		helpButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
