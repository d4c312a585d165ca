package com.iflytek.uvoice.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.share.ShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 分享对话框：把作品或视频模板的链接分享到微信好友、微信朋友圈或QQ。
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener,
		ShareHelper.ShareListener {

	private final String title;
	private final String desc;
	private final String url;
	private View wxButton, circleButton, qqButton, cancelButton;
	private BroadcastReceiver resultReceiver;

	public ShareDialog(Context context, BaseWorks works) {
		// Video works share their video URL and everything else shares the audio URL; the works
		// type is passed both as share type and as entry point.
		this(context, works.getImgUrl(), works.getWorksName(), works.getSpeakerName(), works.getWorksId(),
				works.getType() == BaseWorks.TYPE_VIDEO ? works.getVidioUrl() : works.getAudioUrl(), works.getType(),
				works.getType());
	}

	/**
	 * @param shareType 分享的内容类型
	 * @param from 分享入口
	 */
	public ShareDialog(Context context, String thumbUrl, String title, String desc, String id, String url, int shareType,
			int from) {
		super(context);
		this.title = title;
		this.desc = desc;
		this.url = url;
		// The dialog listens to its own dismissal so it can unregister the result receiver.
		setOnDismissListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		wxButton = findViewById(R.id.share_wx);
		circleButton = findViewById(R.id.share_circle);
		qqButton = findViewById(R.id.share_qq);
		cancelButton = findViewById(R.id.cancel);
		wxButton.setOnClickListener(this);
		circleButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check keeps a second onStart from registering another receiver; onDismiss
		// clears it so the next show registers a fresh one.
		if (resultReceiver == null) {
			resultReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					String action = intent.getAction();
					// Only success closes the dialog; cancel and error leave it open so the user
					// can try again.
					if ("sharewxsuccess".equals(action)) {
						toast(R.string.share_success);
						dismiss();
					} else if ("sharewxcancel".equals(action)) {
						toast(R.string.share_cancelled);
					} else {
						// With this filter the only other action is "sharewxerror".
						toast(R.string.share_failed);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("sharewxsuccess");
			filter.addAction("sharewxcancel");
			filter.addAction("sharewxerror");
			// Local broadcasts only: the result actions must be sent through LocalBroadcastManager
			// in this process.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(resultReceiver, filter);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		} else if (v == wxButton) {
			// Friends get a web page card with title and description, while the timeline share
			// below carries only the URL.
			new ShareHelper(getContext()).shareWebPage(title, url, url, desc, null,
					getContext().getString(R.string.app_name), this);
		} else if (v == circleButton) {
			new ShareHelper(getContext()).shareToWeixin(url, SendMessageToWX.Req.WXSceneTimeline, this);
		} else if (v == qqButton) {
			shareToQq();
		}
	}

	private void shareToQq() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Without a title the text is just the URL, otherwise it is "title url".
		intent.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + " " + url);
		// Targets QQ's JumpActivity directly rather than showing a chooser.
		intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		// No activity resolves when QQ is missing or lacks that activity; show a hint and keep the
		// dialog open.
		if (getContext().getPackageManager().resolveActivity(intent, 0) == null) {
			toast(R.string.share_qq_uninstall);
			return;
		}
		getContext().startActivity(intent);
		// Dismissed right after launch, since no result comes back from QQ here.
		dismiss();
	}

	@Override
	public void onShareError(int errorCode) {
		switch (errorCode) {
			case ShareHelper.ERROR_WEIXIN_UNINSTALLED:
				toast(R.string.share_weixin_uninstall);
				break;
			case ShareHelper.ERROR_WEIXIN_VERSION_LIMIT:
				toast(R.string.share_weixin_version_limit);
				break;
			// Any other error code is shown as the empty content tip.
			default:
				toast(R.string.sharecontent_empty_tip);
				break;
		}
	}

	@Override
	public void onShareFailed() {
		toast(R.string.share_failed);
	}

	private void toast(int resId) {
		ToastUtils.show(getContext(), getContext().getString(resId));
	}
}
