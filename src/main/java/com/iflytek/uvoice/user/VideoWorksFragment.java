/*
 * Lists the user's video works in pages of 20, keeps a per-user cached copy, and handles the
 * actions on each work: opening its detail, export, save and multi-select delete. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates a matching work
 * when its synthesis succeeds or fails, re-saves the cache and redraws that row. Export (operation
 * 1) and save (operation 2) go through startOperation. It records pendingOperation and then runs
 * it, shows a sensitive-content alert, or first audits the work's material text through
 * RequestHandler, whose response resumes the operation. Loading-dialog request codes 0 (delete)
 * and 2 (audit) let a cancel abort the matching request.
 */
package com.iflytek.uvoice.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.ShareWeChatDialog;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.uvoice.create.output.WorkDownloader;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.create.video.VideoWorksDetailActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.RequestHandler;
import com.iflytek.uvoice.http.request.user.DeleteVideoWorksRequest;
import com.iflytek.uvoice.http.request.user.VideoWorksListRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.VideoWorksAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment to show user video works list. 
 */
public class VideoWorksFragment extends BaseRefreshListFragment implements VideoWorksAdapter.OnWorkActionListener, 
	RequestHandler.ResponseListener, WorkDownloader.ResultCallback {
    /* Synth result receiver */
    private SynthResultReceiver synthResultReceiver;
    
	/* is in multiselect mode or not */
	private boolean isSelectMode;
	/**
	 * Ids of the works whose mSelectDelete flag is set; confirmDeleteWorks rebuilds it from those
	 * flags just before a delete request.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	/* Cleared once a synth result broadcast arrives */
	private boolean needRefresh = true;
	/**
	 * Holds the last successful audit response; an audit_ret of 0 leads to the sensitive-content
	 * alert instead of the operation.
	 */
	private CommAduitTextResult auditResult;
	/* Current work for operation */
	private VideoWorks currentWorks;
    /**
     * Operation waiting on the sensitive check: 1 exports and 2 saves; startPendingOperation
     * ignores any other value.
     */
    private int pendingOperation = 0;
    /**
     * Created the first time startOperation runs, and used both to send the text audit and to show
     * the alert, so every other use checks it for null.
     */
    private RequestHandler sensitiveDialog;


    /* Export task */
    private WorksExporter exportTask;
    /* Save work request */
	private WorkDownloader saveRequest;
	/* Delete work request */
	private DeleteVideoWorksRequest deleteRequest;
	
	/**
	 * Updates the work in listResult that a synth broadcast refers to, then persists the list and
	 * redraws only that row.
	 */
	private class SynthResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				String action = intent.getAction();
				if (StringUtils.isNotEmpty(action)) {
					// Any broadcast with an action clears needRefresh, which onPause checks.
					needRefresh = false;
					if (action.equals("action_video_synth_success")) {
						Bundle extras = intent.getExtras();
						VideoWorksDetailResult detail = (VideoWorksDetailResult)extras.getSerializable("key_video_synth_result");
						if (null != detail && null != detail.works && null != listResult && 
								!((VideoWorksListResult)listResult).workses.isEmpty()) {
							int size = ((VideoWorksListResult)listResult).workses.size();
							String workId = detail.works.id;
							if (StringUtils.isNotEmpty(workId)) {
								for (int i = 0; i < size; i++) {
									// Only the first work with a matching id is updated, because
									// the loop breaks after it.
									if (((VideoWorksListResult)listResult).workses.get(i).id.equals(workId)) {
										((VideoWorksListResult)listResult).workses.get(i).synth_status = detail.works.synth_status;
										((VideoWorksListResult)listResult).workses.get(i).thumb_url = detail.works.thumb_url;
										((VideoWorksListResult)listResult).workses.get(i).video_url = detail.works.video_url;
										// The patched list is saved right away, so loadData
										// returns the new status, thumbnail and video url.
										AppCache.saveVideoWorksList((VideoWorksListResult)listResult, UserManager.getInstance().getUserId());
										refreshItem(i);
										break;
									}
								}
							}
						}
					} else if (action.equals("action_video_synth_error")) {
						if (null != listResult && !((VideoWorksListResult)listResult).workses.isEmpty()) {
							String errorId = intent.getStringExtra("key_video_synth_result_workid");
							if (StringUtils.isNotEmpty(errorId)) {
								int size = ((VideoWorksListResult)listResult).workses.size();
								for (int i = 0; i < size; i++) {
									if (((VideoWorksListResult)listResult).workses.get(i).id.equals(errorId)) {
										((VideoWorksListResult)listResult).workses.get(i).synth_status = 2;
										AppCache.saveVideoWorksList((VideoWorksListResult)listResult, UserManager.getInstance().getUserId());
										refreshItem(i);
										break;
									}
								}
							}
						}
					} 
				}
			}
		} 
		
	}
	
	private void unregisterSynthReceiver() {
		if (null != synthResultReceiver) {
			// The field is nulled so that repeated calls do nothing and registerSynthReceiver can
			// register a new receiver later.
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(synthResultReceiver);		
			synthResultReceiver = null;
		}
	}
	
	private void showSensitiveDialog() {
        String title = "失败";
        // The alert title depends on the pending operation: one title for export (1), one for save
        // (2), and a generic one otherwise.
        switch (this.pendingOperation) {
            case 1:
                title = "导出失败";
                break;
            case 2:
                title = "保存失败";
                break;
        }
        if (sensitiveDialog != null) {
            sensitiveDialog.showAlert(title, activity.getResources().getString(R.string.dlg_sensitive_content));
        }
	}
    
	private void auditMaterialText() {
		String text = currentWorks.getMaterialText();
		// A work with no material text skips the audit and runs the operation at once.
		if (StringUtils.isNotEmpty(text)) {
			if (NetworkChecker.isNetworkAvailable(activity)) {
				if (sensitiveDialog != null) {
				    sensitiveDialog.startRequest(text);
				    // Request code 2 lets onCancel abort this audit if the loading dialog is
				    // cancelled.
				    showLoadingDialog(true, -1, 2);
				}
			} else {
				// Without a network connection only a toast is shown, and the pending operation
				// does not run.
				showToast("网络未连接");
			}
		} else {
			startPendingOperation();
		}
	}
	
	private void startPendingOperation() {
	    switch (this.pendingOperation) {
	    case 1:
	        startExport();
	        break;
	    case 2:
	        startSave();
	        break;
	    }
	}
	
	private void startSave() {
        // This fragment is passed as the callback, so the download result arrives in onFileReady
        // or onFailed.
        saveRequest = new WorkDownloader(activity, this);
		saveRequest.startWorkDownload(currentWorks.name, currentWorks.video_url, 1);
	}
	
	private void startExport() {
	    // Any earlier exporter is released before a new one is created, so only one is held at a
	    // time.
	    cancelExport();
        exportTask = new WorksExporter(activity, 1);
        exportTask.shareTitle = currentWorks.name;
        exportTask.shareDesc = currentWorks.description;
        exportTask.shareLink = currentWorks.thumb_url;
        exportTask.openExport(currentWorks.video_url, null);
	}
	
	private void cancelExport() {
        if (exportTask != null) {
            exportTask.release();
            exportTask = null;
        }
	}
	
	private void confirmDeleteWorks() {
		// The list is rebuilt from the mSelectDelete flags each time, so ids from an earlier
		// attempt are not kept.
		if (null == selectedIds) {
			selectedIds = new ArrayList<String>();
		} else {
			selectedIds.clear();
		}
		
		List<VideoWorks> workses = ((VideoWorksListResult)listResult).workses;
		for (VideoWorks vw : workses) {
			if (vw.mSelectDelete) {
				selectedIds.add(vw.id);
			}
		}
		
		// With nothing selected, a toast is shown; otherwise only confirming the dialog calls
		// deleteWorks.
		if (selectedIds.size() <= 0) {
			showToast(R.string.select_deleteworks);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(activity, "确定删除？", null, false);
			dialog.setListener(new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm() {
					deleteWorks();
				}

				@Override
				public void onCancel() {}
			});
			dialog.show();
		}
	}
	
	private void deleteWorks() {
		// A request still in flight is cancelled first, so the identity check in onHttpResult
		// matches only the newest delete.
		cancelDeleteRequest();
		
		deleteRequest = new DeleteVideoWorksRequest(this, UserManager.getInstance().getUserId(), selectedIds);
		deleteRequest.start(activity);
		// Request code 0 ties this dialog to cancelDeleteRequest in onCancel.
		showLoadingDialog(true, -1, 0);
	}
	
	private void cancelDeleteRequest() {
		if (null != deleteRequest) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}
	
	private void removeDeletedWorks() {
		VideoWorksListResult result = (VideoWorksListResult)listResult;

		for (int i = 0; i < result.size(); i++) {
			VideoWorks works = result.workses.get(i);
			if (works.mSelectDelete) {
				result.workses.remove(works);
				// After a removal, i is stepped back so the element that moved into slot i is
				// checked too. For example, with flagged works at 1 and 2, removing index 1 brings
				// i back to 0, and the next pass checks the former index 2 at index 1.
				i--;
			}
		}
		
		// When every work was deleted, refreshList is called instead of showing an empty list.
		if (result.size() <= 0) {
			refreshList();
		}
		
		adapter.notifyDataSetChanged();
		// The cache is updated after the local removal, so it matches what is shown.
		AppCache.saveVideoWorksList(result, UserManager.getInstance().getUserId());
	}
	
	private void refreshItem(int position) {
		if (null != adapter) {
			// Adapter positions include the header rows, so with 1 header, work index 3 is redrawn
			// at adapter position 4.
			adapter.notifyItemChanged(position + recyclerView.getHeadersCount());
		}
	}
	
	private void handleAuditResponse(HttpResponse2 hr, int flag) {
		dismissLoadingDialog();
		
		// Without an audit result the pending operation still goes ahead
		if(flag == 1){
		    startPendingOperation();
		} else if(flag == 2){
		    startPendingOperation();
		} else {
			CommAduitTextResult result = (CommAduitTextResult)hr;
			if (result.requestSuccess()) {
				auditResult = result;
				
				// Only a successful response with audit_ret 0 blocks the operation; any other
				// value, or a failed response, lets it run.
				if (auditResult.audit_ret == 0) {
					showSensitiveDialog();
				} else {
				    startPendingOperation();
				}
			} else {
			    startPendingOperation();
			}
		}
	}
	
	@Override
	public void onResponse(HttpResponse2 hr, int flag) {
	    handleAuditResponse(hr, flag);
	}
	
	private void startOperation(int operation) {
	    if (sensitiveDialog == null) {
	        sensitiveDialog = new RequestHandler(activity, this);
	    }
	    pendingOperation = operation;
	    
	    // A work passing noSensitive runs at once; sensitive_exist 1 shows the alert; -1 starts an
	    // audit. If none of these match, nothing happens.
	    if (currentWorks.noSensitive()) {
	        startPendingOperation();
	    } else if (currentWorks.sensitive_exist == 1) {
	        showSensitiveDialog();
	    } else if (currentWorks.sensitive_exist == -1){
	        auditMaterialText();
	    }
	}
	
	@Override
	protected void handleCustomMessage(Message msg) {
		super.handleCustomMessage(msg);
	}

	@Override
	public void onHttpResult(HttpResponse2 hr, int flag) {
		super.onHttpResult(hr, flag);
		
		// The superclass handles the response first; this method only handles the delete request's
		// response.
		if (hr.getHttpRequest() == deleteRequest) {
			dismissLoadingDialog();
			if(flag == 1){
				showToast(R.string.network_exception_retry_later);
			} else if(flag == 2){
				showToast(R.string.network_timeout);
			} else {
				BaseResponse result = (BaseResponse)hr;
				if (result.requestSuccess()) {
					removeDeletedWorks();
				} else {
					showToast(result.getMessage());
				}
			}
		}
	}

	private void registerSynthReceiver() {
		// The null check keeps a second onCreate from registering a second receiver.
		if (null == synthResultReceiver) {
			synthResultReceiver = new SynthResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_video_synth_success");
			filter.addAction("action_video_synth_error");
			LocalBroadcastManager.getInstance(activity).registerReceiver(synthResultReceiver, filter);
		}
	}
	
	@Override
	protected void onVisibleChanged(boolean visible) {
	    super.onVisibleChanged(visible);
	    // Becoming visible begins the timed event and becoming hidden ends it, passing the begin
	    // event's id as well.
	    if (visible) {
            onUserShow();
            EventTracker.beginEvent(activity, "0802000_06");
        } else {
            onUserHide();
            EventTracker.endEvent(activity, "0802000_07", "0802000_06");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerSynthReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterSynthReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only after a synth broadcast has arrived does pausing clear the paused flag in
		// ConfigFlags.
		if (!needRefresh) {
			ConfigFlags.getInstance().paused = false;
		}
	}

	@Override
	public PageableRequest createMoreRequest() {
		// mCurIndex is set in appendList from the last more-request's pageIndex, so mCurIndex 0
		// asks for page 1; listResult must already be loaded.
		return new VideoWorksListRequest(this, 
				((VideoWorksListResult)listResult).mCurIndex + 1, 
				20, 
				UserManager.getInstance().getUserId());
	}

	@Override
	public PageableRequest createRefreshRequest() {
		// A refresh always asks for page 0 of the current user's works.
		return new VideoWorksListRequest(this, 
				0, 20, 
				UserManager.getInstance().getUserId());
	}

	@Override
	public void refreshAdapter(boolean more) {
		// With a null or empty list the adapter is neither created nor updated, and no synth query
		// starts.
		if (null != listResult && !((VideoWorksListResult)listResult).workses.isEmpty()) {
			ArrayList<VideoWorks> dataset = ((VideoWorksListResult)listResult).workses;
			if (null == adapter) {
				adapter =  new VideoWorksAdapter(activity, dataset, this);
				recyclerView.setAdapter(adapter);
			} else {
				((VideoWorksAdapter)adapter).setWorks(dataset);
			}
			
			if (null != activity) {
			    // A synth status query is started each time a non-empty list is shown.
			    UVoiceService.startQueryVideoSynth(activity);
			}
		}
	}

	@Override
	public void onFileReady() {
		// Once the download is ready, the WeChat share dialog is shown.
		ShareWeChatDialog dlg = new ShareWeChatDialog(activity);
		dlg.show();
	}
	
	@Override
	public void onFailed() {}

	@Override
	public void onItemClick(VideoWorks data) {
		if (null != data) {
			// Only a work whose synthesis succeeded opens its detail screen; the other states each
			// show their own toast.
			if (data.isSynthSuccess()) {
				Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
				intent.putExtra("vodeo_works_detail", data);
				startWithAnim(intent);
			} else if (data.isSynthNoStart()) {
				showToast(R.string.works_synth_nostart);
			} else if (data.isSynthError()) {
				showToast(R.string.works_synth_error);
			} else if (data.isSynthing()) {
				showToast(R.string.works_synthing);
			}
		}
	}
	
	@Override
    public void onOutput(VideoWorks data) {
        if (data != null) {
            if (data.isSynthSuccess()) {
                currentWorks = data;
                // Export (operation 1) is offered only for a work whose synthesis succeeded; the
                // event is reported either way.
                startOperation(1);
            } else {
                showToast(R.string.works_synthing);
            }
            EventTracker.reportEvent(getContext(), "0802001_01");
        }
    }
    
	@Override
    public void onShare(VideoWorks data) {
        if (data != null) {
            if (data.isSynthSuccess()) {
                currentWorks = data;
                // Share starts the save operation (2) for a work whose synthesis succeeded; the
                // reported is_wx_v parameter is 1 for a WeChat video and 0 otherwise.
                startOperation(2);
            } else {
                showToast(R.string.works_synthing);
            }
            
            HashMap<String,String> params = new HashMap<String,String>();
            if (data.isWxVideo()) {
            	params.put("is_wx_v", "1");
            } else {
            	params.put("is_wx_v", "0");
            }
            EventTracker.reportEventWithParams(getContext(), "0802002_01", params);
        }
    }

	@Override
    public void onSelect(VideoWorks data) {
		if (null != data) {
			// Toggling the flag marks the work for deletion; confirmDeleteWorks and
			// removeDeletedWorks both read it.
			data.mSelectDelete = !data.mSelectDelete;
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void showList(PagedResponse response) {
		if (response != null && response instanceof VideoWorksListResult) {
			// A refreshed first page is only written to the per-user cache here.
			AppCache.saveVideoWorksList((VideoWorksListResult)response, 
					UserManager.getInstance().getUserId());
		}
	}

	@Override
	public void appendList(PagedResponse response) {
		// New works are appended and mCurIndex records the page just loaded, or 0 if there is no
		// more-request, so the next createMoreRequest continues from it.
		if (response != null && response instanceof VideoWorksListResult) {
			((VideoWorksListResult)listResult).addList(((VideoWorksListResult)response).workses);
			((VideoWorksListResult)listResult).mCurIndex = moreRequest != null ? moreRequest.pageIndex : 0;
		}
	}

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        EventTracker.beginEvent(activity, "0802000_06");
    }

    @Override
	public void loadData() {
	    // The cached list for the current user is loaded into listResult, which may be null if
	    // nothing was cached.
	    listResult = AppCache.getVideoWorksList(UserManager.getInstance().getUserId());
	}
	
	public void refreshFirstPage() {
		// A two-step action: the first call on a non-empty list enters select mode in both the
		// adapter and MyWorksActivity, and a call while in select mode asks to delete the selected
		// works.
		if (null != listResult && listResult.size() > 0) {
			if (isSelectMode) {
				confirmDeleteWorks();
			} else {
				isSelectMode = true;
				if (null != adapter) {
					((VideoWorksAdapter)adapter).setEditMode(true);
				}
				((MyWorksActivity)activity).setEditMode(true);
			}
		}
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back is consumed only when it ends select mode; otherwise the superclass handles the
		// key.
		return (KeyEvent.KEYCODE_BACK == keyCode && exitSelectModeIfActive()) ? true : super.onKeyEvent(keyCode, event);
	}
	
	/**
	 * Exit multi select mode
	 */
	public void exitSelectMode() {
		// Does nothing outside select mode; unlike exitSelectModeIfActive, it does not report
		// whether it acted.
		if (isSelectMode) {
			isSelectMode = false;
			if (null != adapter) {
				((VideoWorksAdapter)adapter).setEditMode(false);
			}
			((MyWorksActivity)activity).setEditMode(false);
		}
	}
	
	public boolean exitSelectModeIfActive() {
		if (isSelectMode) {
			isSelectMode = false;
			if (null != adapter) {
				((VideoWorksAdapter)adapter).setEditMode(false);
			}
			((MyWorksActivity)activity).setEditMode(false);
			// Returning true tells onKeyEvent that the back press has been handled.
			return true;
		}
		
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The request code says which request the dialog belonged to: 0 is the delete and 2 is the
		// text audit.
		switch(((LoadingDialog)dialog).getRequestCode()) {
		case 0:
			cancelDeleteRequest();
			break;
		case 2:
		    if (sensitiveDialog != null) {
		        sensitiveDialog.cancelRequest();
		    }
            break;
		}
	}
	
}
