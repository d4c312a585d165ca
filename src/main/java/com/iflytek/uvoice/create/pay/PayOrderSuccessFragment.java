/*
 * Fragment shown after a successful pay order. It shows the order name and first speaker, polls
 * the work's synthesis, and then lets the user export the result, go to their works, or finish.
 * createContentView binds the views, fills the header and starts a UserWorksSynthesisTask. That
 * task's listener updates the progress views and, on success, stores the audio URL in resultUrl
 * and enables the output button. startExport hands resultUrl and workId to a WorksExporter, whose
 * callback may replace resultUrl with a media path. onCreate must run first to read payOrder and
 * workId from the arguments, and onDestroy cancels both the polling and the export.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.create.output.UserWorksSynthesisTask;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

public class PayOrderSuccessFragment extends BaseFragment implements View.OnClickListener {
	private View outputButton;
	private View goMyWorksButton;
	private View continueButton;
	private TextView orderNameText;
	private SimpleDraweeView anchorAvatar;
	private TextView anchorNameText;
	private TextView wordsCountText;
	private Pay_order_genResult payOrder;
	private String workId;
	/**
	 * Holds at most one exporter, because startExport releases the previous one before creating
	 * another.
	 */
	private WorksExporter exportTask;
	
	/**
	 * Kept so cancelSynthesis can stop polling. It is set back to null after success, timeout,
	 * failure or cancel.
	 */
	private UserWorksSynthesisTask synthesisTask;

	private ProgressBar progressBar;
	private TextView percentText;
	private TextView totalTimeText;
	private TextView tipText;
	
	/**
	 * Starts as null. It holds the synthesised audio URL once polling succeeds and may later be
	 * replaced by the exporter's media path.
	 */
	private String resultUrl;
	private void updateHeader() {
		// Each header field is filled only when its data is present, so missing order data leaves
		// the layout's own text.
		if (payOrder != null && payOrder.payOrder != null && payOrder.payOrder.order_name != null) {
			orderNameText.setText(payOrder.payOrder.order_name);		
		}
		if (payOrder != null && payOrder.payOrderSpeakers != null && payOrder.speakersSize() > 0) {
			// Only the first speaker is shown, even when the order has several.
			PayOrderSpeaker speaker = payOrder.getSpeaker(0);
			anchorNameText.setText(speaker.speaker_name);
			// For example, a total_words of 120 yields "字数: 120字".
			wordsCountText.setText(String.format("字数: %s字", speaker.total_words));
			if (StringUtils.isNotEmpty(speaker.speaker_poster))
				ImageLoader.loadImage(anchorAvatar, speaker.speaker_poster);
		}
	}
	
	private void cancelSynthesis() {
		if (synthesisTask != null) {
			// The reference is dropped too, so a later startSynthesis builds a fresh task.
			synthesisTask.cancel();
			synthesisTask = null;
		}
	}
	private void startSynthesis() {
		// An existing task is reused if one is still held. Each call passes a new listener to
		// start.
		if (synthesisTask == null)
			synthesisTask = new UserWorksSynthesisTask(workId);
		synthesisTask.start(activity, new ExportTask.ExportTaskListener(){
			@Override
			public void onProgress(int percent, int left, ExportTask task) {
				progressBar.setProgress(percent);
				percentText.setText("已完成"+percent+"%");
				// A remaining time of zero or less hides the estimate instead of showing zero.
				if (left <= 0) {
					totalTimeText.setVisibility(View.GONE);
				}
				else {
					totalTimeText.setVisibility(View.VISIBLE);
					totalTimeText.setText(String.format("预计还要%s", User_works_qry_singleResult.getTimeStr(left)));
				}
			}
			
			@Override
			public void onStatusChanged(int cooling, long lastTime, ExportTask task) {
				
			}
			
			@Override
			public void onSuccess(BaseResponse response, ExportTask task) {
				// The finished task is cancelled and released before its result is read.
				cancelSynthesis();
				
				User_works_qry_singleResult result = (User_works_qry_singleResult) response;
				// UserWorksSynthesisTask calls onSuccess only when user_works is non-null and has
				// an audio URL, so this cast and dereference rely on that check.
				resultUrl = result.user_works.getAudioUrl();
				
				progressBar.setProgress(100);
				tipText.setText(R.string.output_complete_tip);
				percentText.setText("100%");
				// The output button is enabled only here. Its earlier state comes from the layout.
				outputButton.setEnabled(true);
				totalTimeText.setText("已合成");
			}
			
			@Override
			public void onTimeout(ExportTask task) {
				// Timeout and failure only stop polling. The progress views keep their last values
				// and the output button stays as it was.
				cancelSynthesis();
			}
			
			@Override
			public void onFailure(BaseResponse response, ExportTask task) {
				cancelSynthesis();
			}
		});
	}

	private void startExport() {
		// Any previous exporter is released, so repeated taps never leave two exporters alive.
		cancelExport();
		exportTask = new WorksExporter(activity, 0);
		// The share title, description and link come from the order and its first speaker. When
		// getSpeaker(0) yields null, only the title is set.
		if (payOrder != null) {
			exportTask.shareTitle = payOrder.payOrder.order_name;
			PayOrderSpeaker speaker = payOrder.getSpeaker(0);
			if (speaker != null) {
				exportTask.shareDesc = speaker.speaker_name;
				exportTask.shareLink = speaker.speaker_poster;
			}
		}
		exportTask.setExportCallback(new WorksExporter.MediaUrlListener() {
			@Override
			public void onMediaUrlReady(String videoFilePath) {
				// The media path replaces resultUrl, so a later export starts from that path
				// instead of the synthesis URL.
				resultUrl = videoFilePath;
			}
		});
		exportTask.openExport(resultUrl, workId);
	}
	private void cancelExport() {
		if (exportTask != null) {
			exportTask.release();
			exportTask = null;
		}
	}
	
	private void openMyWorks() {
		//跳到我的作品
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.putExtra("key_switch_tab_mine", true);
		startActivity(intent);
		
		Intent intent2 = new Intent(activity, MyWorksActivity.class);
		intent2.putExtra("loc_video", 0);
		startWithAnim(intent2);
		activity.finish();
	}
	
	private void finishWithResult() {
		// RESULT_OK tells the calling activity that the user chose to continue creating.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	@Override
	protected View createContentView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		View content = inflator.inflate(R.layout.payorder_success_layout, null);
		
		outputButton = content.findViewById(R.id.outputworks);
		goMyWorksButton = content.findViewById(R.id.go_mywork);
		continueButton = content.findViewById(R.id.create_continue);
		
		orderNameText = (TextView)content.findViewById(R.id.order_name);
		anchorAvatar = (SimpleDraweeView)content.findViewById(R.id.anchor_header);
		anchorNameText = (TextView)content.findViewById(R.id.anchor_name);
		wordsCountText = (TextView)content.findViewById(R.id.words_number);
		
		progressBar = (ProgressBar)content.findViewById(R.id.output_progressbar);
		percentText = (TextView)content.findViewById(R.id.output_percent);
		totalTimeText = (TextView)content.findViewById(R.id.output_total_time);
		tipText = (TextView)content.findViewById(R.id.output_tip);
		// The header and polling need payOrder and workId, which onCreate has already read from
		// the arguments.
		updateHeader();
		startSynthesis();
		
		outputButton.setOnClickListener(this);
		goMyWorksButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		
		// Marks the shared ConfigFlags instance as ready once the views are wired and polling has
		// begun.
		ConfigFlags.getInstance().ready = true;
		return content;
	}

	@Override
	public void onClick(View v) {
		if (outputButton == v) {
			startExport();
		}
		else if (goMyWorksButton == v) {
			openMyWorks();
		}
		else if (continueButton == v) {
			finishWithResult();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments, payOrder and workId stay null and the synthesis task is built with a
		// null work id.
		Bundle bundle = getArguments();
		if (bundle != null) {
			payOrder = (Pay_order_genResult)bundle.getSerializable("payorder");
			workId = bundle.getString("workid");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are stopped and released so that none of their callbacks touches the views
		// after destruction.
		cancelSynthesis();
		cancelExport();
	}
}
