/*
 * Shows the signed-in user's audio works in a paged list that is first filled from a per-user
 * cache and saved back to it after loads, deletions and synthesis updates. Row callbacks from
 * MyWorksAdapter store the tapped work in selectedWork and an action code in pendingAction.
 * handleWorkAction then either runs that action at once or first checks the work's sensitive-word
 * state, sometimes through a remote text audit whose answer arrives in onResponse. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, applies synthesis success,
 * error and progress events to the matching rows. Progress is animated by a PollingTimer that
 * raises percent by one per tick until it reaches the received target. Select mode marks rows for
 * a batch delete request, whose result is matched in onHttpResult.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.uvoice.create.output.WorkDownloader;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.PollingTimer;
import com.iflytek.uvoice.helper.RequestHandler;
import com.iflytek.uvoice.http.request.user.DeleteUserWorksRequest;
import com.iflytek.uvoice.http.request.user.UserWorksListRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.adapter.MyWorksAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioWorksFragment extends BaseRefreshListFragment
                implements RequestHandler.ResponseListener, PollingTimer.TickListener, MyWorksAdapter.WorkActionListener {

    /**
     * Starts true. The receiver sets it to false on the first broadcast that has a non-empty
     * action, and it is never set back here. From then on, onPause clears the ConfigFlags ready
     * flag.
     */
    private boolean needSynthRefresh = true;

    /**
     * True while rows can be marked for deletion. Each change is mirrored into the adapter and
     * into the host MyWorksActivity's edit mode.
     */
    private boolean selectMode;
    /**
     * Action code read by performPendingAction. It is kept in a field so that onResponse can
     * resume the same action once the asynchronous audit returns.
     */
    private int pendingAction = 0;
    /**
     * The work that the pending action applies to. Every row callback sets it before calling
     * handleWorkAction, which reads it straight away.
     */
    private UserWorks selectedWork;
    private DeleteUserWorksRequest deleteRequest;
    /**
     * Reused between delete attempts; it holds the ids sent with the latest delete request.
     */
    private List<String> selectedWorkIds;

    private SynthResultReceiver synthReceiver;

    /**
     * A new instance is made for each work whose sensitive_exist is not 0. It shows the alerts and
     * runs the text audit, and that audit is cancelled through loading-dialog request code 10.
     */
    private RequestHandler dialogHelper;

    /**
     * Playback exporter. It is replaced on each play and released before sharing, before a
     * replacement and in onDestroy.
     */
    private WorksExporter audioPlayer;
    private WorkDownloader audioDownloader;

    @Override
    public PageableRequest createRefreshRequest() {
        // The first page is index 0 with 20 items; the "1" argument is passed as it stands.
        return new UserWorksListRequest(this, 0, 20, "1");
    }

    @Override
    public PageableRequest createMoreRequest() {
        // mCurIndex holds the last page loaded, so the next request asks for the one after it. For
        // example, once pages 0 and 1 are loaded, mCurIndex is 1 and page 2 is requested;
        // appendList then stores 2.
        int pageNumber = ((Qry_user_works_listResult) listResult).mCurIndex;
        return new UserWorksListRequest(this, pageNumber + 1, 20, "1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player and stops receiving synthesis broadcasts, so no later row updates
        // reach a destroyed fragment.
        releaseAudioPlayer();
        unregisterSynthReceiver();
    }

    private void registerSynthReceiver() {
        // The null check keeps the receiver registered at most once. unregisterSynthReceiver nulls
        // the field, which allows it to be registered again later.
        if (synthReceiver == null) {
            synthReceiver = new SynthResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_audio_synth_success");
            filter.addAction("action_audio_synth_error");
            filter.addAction("action_audio_synth_percent");
            // Registered with the process-local broadcast manager, so only senders inside the app
            // reach it.
            LocalBroadcastManager.getInstance(activity).registerReceiver(synthReceiver, filter);
        }
    }

    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs only after at least one synthesis broadcast has arrived, because that is what sets
        // needSynthRefresh to false.
        if (!needSynthRefresh) {
            // unset ConfigFlags ready flag
            ConfigFlags.getInstance().ready = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate rather than on resume, so updates still arrive while the fragment
        // is paused or hidden; the matching unregister is in onDestroy.
        registerSynthReceiver();
    }

    @Override
    public void loadData() {
        // Fills listResult from the cache for the current user id before any network result
        // arrives.
        listResult = AppCache.getMyWorks(UserManager.getInstance().getUserId());
    }

    /**
     * Works as a two-step toggle. The first call enters select mode, and a second call while in
     * select mode starts the delete flow. Nothing happens when the list is null or empty.
     */
    public void refreshFirstPage() {
        if (listResult != null && listResult.size() > 0) {
            if (selectMode) {
                deleteSelectedWorks();
            } else {
                selectMode = true;
                if (adapter != null) {
                    ((MyWorksAdapter) adapter).setSelectMode(true);
                }
                ((MyWorksActivity) activity).setEditMode(true);
                EventTracker.reportEvent(getContext(), "0803004_01");
            }
        }
    }

    /**
     * Leaves select mode without deleting anything. Does nothing when select mode is not active.
     */
    public void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            if (adapter != null) {
                ((MyWorksAdapter) adapter).setSelectMode(false);
            }
            ((MyWorksActivity) activity).setEditMode(false);
        }
    }

    // 点击删除
    private void deleteSelectedWorks() {
        // The id list is cleared before being reused, so ids from an earlier attempt are not sent
        // again.
        if (selectedWorkIds == null) {
            selectedWorkIds = new ArrayList<>();
        } else {
            selectedWorkIds.clear();
        }

        for (UserWorks works : ((Qry_user_works_listResult) listResult).userWorksList) {
            if (works.mSelectDelete) {
                selectedWorkIds.add(works.id);
            }
        }

        // Asks for confirmation only when at least one row is marked; otherwise it shows the
        // select_deleteworks toast.
        if (selectedWorkIds.size() > 0) {
            ConfirmDialog cfd = new ConfirmDialog(activity, "确定删除？", null, false);
            cfd.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    doDeleteWorks();
                }

                @Override
                public void onCancel() {
                }
            });
            cfd.show();
        } else {
            showToast(R.string.select_deleteworks);
        }
    }

    // 确认删除
    private void doDeleteWorks() {
        // Any delete request still in flight is cancelled first. onHttpResult matches responses to
        // the current request by identity, so only the newest answer is handled.
        cancelDeleteRequest();
        deleteRequest = new DeleteUserWorksRequest(this, selectedWorkIds);
        deleteRequest.execute(activity);
        // Request code 0 lets the dialog's cancel reach cancelDeleteRequest in onCancel.
        showLoadingDialog(true, -1, 0);
    }

    private void cancelDeleteRequest() {
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
    }

    // 展示音频
    private void playAudio() {
        // Works with no audio URL are skipped without any message.
        if (StringUtils.isNotEmpty(selectedWork.audio_url)) {
            // The previous player is released first, so only one exists at a time.
            releaseAudioPlayer();
            audioPlayer = new WorksExporter(activity, 0);
            audioPlayer.shareTitle = selectedWork.works_name;
            audioPlayer.shareDesc = selectedWork.speaker_name;
            audioPlayer.shareLink = selectedWork.speaker_url;
            audioPlayer.openExport((selectedWork.audio_url), selectedWork.getWorksId());
        }
    }

    // 销毁播放器
    private void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    //点击item的事件
    private void openWorksPlayActivity() {
        if (activity != null) {
            Intent i = new Intent(activity, WorksPlayActivity.class);
            i.putExtra("works", selectedWork);
            // Request code 10 is checked in onActivityResult; a result carrying gohomepage set to
            // true finishes the host activity.
            activity.startActivityForResult(i, 10);
        }
    }

    private void shareWorks() {
        // Stops any running export or playback before the share dialog opens.
        releaseAudioPlayer();

        if (activity != null) {
            ShareDialog shareDlg = new ShareDialog(activity, selectedWork);
            shareDlg.show();
        }
    }

    // 1: 播放, 2: 分享, 3: 下载, 4: 打开作品页
    private void performPendingAction() {
        // Any unlisted code, including the initial 0, does nothing.
        switch (pendingAction) {
            case 1:
                playAudio();
                break;
            case 2:
                shareWorks();
                break;
            case 3:
                downloadAudio();
                break;
            case 4:
                openWorksPlayActivity();
                break;
            default:
                break;
        }
    }

    private void downloadAudio() {
        if (StringUtils.isNotEmpty(selectedWork.audio_url)) {
            // Each call creates a new downloader and stores it in the field.
            audioDownloader = new WorkDownloader(activity);
            audioDownloader.startWorkDownload(selectedWork.works_name, selectedWork.audio_url, 0);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Maps the loading dialog's request code to the request to cancel: 0 cancels the deletion
        // and 10 cancels the sensitive-text audit. The dialog is cast to LoadingDialog.
        switch (((LoadingDialog) dialog).getRequestCode()) {
            case 0:
                cancelDeleteRequest();
                break;
            case 10:
                if (dialogHelper != null) {
                    dialogHelper.cancelRequest();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestCode) {

    }

    @Override
    public void onHttpResult(HttpResponse2 response, int flag) {
        // The base class handles the response first. This override only acts when the response
        // belongs to the current delete request.
        super.onHttpResult(response, flag);

        if (response.getHttpRequest() == deleteRequest) {
            dismissLoadingDialog();

            // 1: 网络异常, 2: 超时
            if (flag == 1) {
                showToast(R.string.network_exception_retry_later);
            } else if (flag == 2) {
                showToast(R.string.network_timeout);
            } else {
                // Any flag other than 1 or 2 is treated as a finished response, and its body
                // decides success.
                BaseResponse resp = (BaseResponse) response;
                if (resp.requestSuccess()) {
                    // 本地删除
                    removeSelectedWorks();
                } else {
                    // 删除失败
                    showToast(resp.getMessage());
                }
            }
        }
    }

    private void removeSelectedWorks() {
        Qry_user_works_listResult userWorksResult = (Qry_user_works_listResult) listResult;
        // After an element is removed, i is stepped back so the element that slides into the freed
        // slot is still checked. For example, with rows A (marked) and B, removing A at index 0
        // moves B to index 0, and i goes back to 0.
        for (int i = 0; i < userWorksResult.size(); i++) {
            UserWorks works = userWorksResult.userWorksList.get(i);
            if (works.mSelectDelete) {
                userWorksResult.userWorksList.remove(works);
                i--;
            }
        }

        // When every row has been deleted, refreshList is called instead of leaving an empty page.
        if (userWorksResult.size() <= 0) {
            refreshList();
        }

        adapter.notifyDataSetChanged();
        // The cache is rewritten with the rows that remain.
        AppCache.saveMyWorks(userWorksResult, UserManager.getInstance().getUserId());
    }

    @Override
    public void showList(PagedResponse result) {
        // 缓存数据
        if (result != null && result instanceof Qry_user_works_listResult) {
            // Only caches the result here; rows are bound in refreshAdapter.
            AppCache.saveMyWorks((Qry_user_works_listResult) result, UserManager.getInstance().getUserId());
        }
    }

    /**
     * Appends the next page to the existing result and records the loaded page index from
     * moreRequest, or 0 when there is none. createMoreRequest reads that index back.
     */
    @Override
    public void appendList(PagedResponse result) {
        // 追加下一页数据
        if (result != null && result instanceof Qry_user_works_listResult) {
            ((Qry_user_works_listResult) listResult).addList(((Qry_user_works_listResult) result).userWorksList);
            ((Qry_user_works_listResult) listResult).mCurIndex = moreRequest != null ? moreRequest.pageIndex : 0;
        }
    }

    @Override
    public void refreshAdapter(boolean scroll) {
        // 填充数据
        if (listResult != null) {
            // An empty list neither creates an adapter nor starts the synthesis query.
            if (!((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
                ArrayList<UserWorks> works = ((Qry_user_works_listResult) listResult).userWorksList;
                if (adapter == null) {
                    adapter = new MyWorksAdapter(works, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    ((MyWorksAdapter) adapter).setWorks(works);
                }

                if (activity != null) {
                    // Every non-empty bind asks UVoiceService to query the audio synthesis state.
                    UVoiceService.startQueryAudioSynth(activity);
                }
            }
        }
    }

    /**
     * Does the same as exitSelectMode but also reports whether select mode was active. onKeyEvent
     * uses that result to consume the back press.
     */
    public boolean clearSelectMode() {
        boolean handled = false;
        if (selectMode) {
            handled = true;

            selectMode = false;
            if (adapter != null) {
                ((MyWorksAdapter) adapter).setSelectMode(false);
            }

            ((MyWorksActivity) activity).setEditMode(false);
        }
        return handled;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key first leaves select mode; only when select mode is off does the press reach
        // the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && clearSelectMode()) {
            return true;
        } else {
            return super.onKeyEvent(keyCode, event);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first time the fragment becomes visible, it starts the same tracking event that each
        // later show starts and each hide ends.
        EventTracker.beginEvent(activity, "0803000_06");
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);

        if (visible) {
            onUserShow();
            EventTracker.beginEvent(activity, "0803000_06");
        } else {
            onUserHide();
            EventTracker.endEvent(activity, "0803000_07", "0803000_06");
        }
    }

    @Override
    public void onDownload(UserWorks works) {
        if (works != null) {
            // Download is refused while synthesis has not succeeded. The tracking event is
            // reported either way.
            if (!works.synthSuccess()) {
                showToast(R.string.works_synthing);
            } else {
                selectedWork = works;
                handleWorkAction(3);
            }
            EventTracker.reportEvent(getContext(), "0803005_01");
        }
    }

    @Override
    public void onShare(UserWorks works) {
        // Sharing skips the synthesis check, but handleWorkAction still applies the sensitive-word
        // checks.
        if (works != null) {
            selectedWork = works;
            handleWorkAction(2);
            EventTracker.reportEvent(getContext(), "0803003_01");
        }
    }

    @Override
    public void onOutput(UserWorks works, int position) {
        if (works != null) {
            if (!works.synthSuccess()) {
                showToast(R.string.works_synthing);
            } else {
                selectedWork = works;
                handleWorkAction(1);
            }
            EventTracker.reportEvent(activity, "0803001_01");
        }
    }

    @Override
    public void onDelete(UserWorks works, int position) {
        if (works != null) {
            // Toggles the mark that deleteSelectedWorks reads, then redraws the whole list.
            works.mSelectDelete = !works.mSelectDelete;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(UserWorks works, int position) {
        if (works != null) {
            // Opens the play page only when synthesis is neither running nor failed.
            if (works.synthIng()) {
                showToast(R.string.works_synthing);
            } else if (works.synthError()) {
                showToast(R.string.works_synth_error);
            } else {
                selectedWork = works;
                handleWorkAction(4);
            }
        }
    }

    public void pauseAudio() {
        if (audioPlayer != null) {
            // Only closes the exporter's dialogs; the player itself stays until it is released.
            audioPlayer.dismissDialogs();
        }
    }

    /**
     * Decides by sensitive_exist. A value of 0 runs the action. A value of 1 shows a blocked alert
     * when checkHighrisk returns text, blocks sharing and names the first sensitive word when one
     * is listed, and otherwise runs the action. A value of -1 audits the work text remotely and
     * resumes in onResponse, or runs the action directly when there is no text. Any other value
     * does nothing. For example, sensitive_exist 1 with an empty checkHighrisk and action 3 starts
     * the download.
     */
    private void handleWorkAction(int action) {
        pendingAction = action;
        if (selectedWork.sensitive_exist == 0) {
            performPendingAction();
        } else {
            dialogHelper = new RequestHandler(activity, this);
            if (1 == selectedWork.sensitive_exist) {
                if (StringUtils.isNotEmpty(selectedWork.checkHighrisk())) {
                    dialogHelper.showAlert("该作品已被屏蔽", String.format(activity.getResources().
                            getString(R.string.dlg_audioworkhihgrisk_sensitive_content), selectedWork.checkHighrisk()));
                } else if (2 == pendingAction) {
                    if (selectedWork.sensitive_words_detail != null
                            && !selectedWork.sensitive_words_detail.isEmpty()) {
                        dialogHelper.showAlert("分享失败", String.format(activity.getResources().
                                getString(R.string.dlg_audioshare_sensitive_content), selectedWork.sensitive_words_detail.get(0).text));
                    } else {
                        dialogHelper.showAlert("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
                    }
                } else {
                    performPendingAction();
                }
            } else if (-1 == selectedWork.sensitive_exist) {
                if (StringUtils.isNotEmpty(selectedWork.getWorksText())) {
                    dialogHelper.startRequest(selectedWork.getWorksText());
                    // Request code 10 lets a cancelled loading dialog stop the audit.
                    showLoadingDialog(true, -1, 10);
                } else {
                    performPendingAction();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the play page started with code 10, and only when it returns gohomepage
        // set to true.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK &&
                data != null && data.getBooleanExtra("gohomepage", false)) {
            activity.finish();
        }
    }

    private void notifyItemChangedAt(int ps) {
        if (adapter != null) {
            // Adds the header count because adapter positions include the header rows. For
            // example, with one header, data row 2 is adapter item 3.
            adapter.notifyItemChanged(ps + recyclerView.getHeadersCount());
        }
    }

    @Override
    public void onTick(int ps, PollingTimer pollingTimer) {
        if (listResult == null || ((Qry_user_works_listResult) listResult).userWorksList.isEmpty() ||
                ps >= ((Qry_user_works_listResult) listResult).userWorksList.size()) {
            pollingTimer.stop();
            return;
        }

        if (((Qry_user_works_listResult) listResult).userWorksList.get(ps).percent
                < ((Qry_user_works_listResult) listResult).userWorksList.get(ps).toPercent) {
            ((Qry_user_works_listResult) listResult).userWorksList.get(ps).percent++;
            notifyItemChangedAt(ps);
        } else {
            pollingTimer.stop();
        }
    }

    private void checkWorkSynthStatus(int ps) {
        // A fresh timer is started for each progress broadcast; onTick stops it.
        PollingTimer timer = new PollingTimer(this);
        timer.start(ps);
    }

    @Override
    public void onResponse(HttpResponse2 response, int flag) {
        // The loading dialog is closed first, whatever the outcome.
        dismissLoadingDialog();

        // A network error (1) or a timeout (2) does not block the action; it runs as if the audit
        // found nothing.
        if (flag == 1) {
            performPendingAction();
        } else if (flag == 2) {
            performPendingAction();
        } else {
            CommAduitTextResult result = (CommAduitTextResult) response;
            if (result.requestSuccess()) {
                // audit_ret 0 follows the same branches that sensitive_exist 1 follows in
                // handleWorkAction. Any other value, or a failed request, runs the action.
                if (result.audit_ret == 0) {
                    if (StringUtils.isNotEmpty(result.checkHighrisk())) {
                        dialogHelper.showAlert("该作品已被屏蔽", String.format(activity.getResources().
                                getString(R.string.dlg_audioworkhihgrisk_sensitive_content), result.checkHighrisk()));
                    } else if (2 == pendingAction) {
                        List<SensitiveWord> words = result.mSenstiveWordList;
                        if (words != null && !words.isEmpty()) {
                            dialogHelper.showAlert("分享失败", String.format(activity.getResources().
                                    getString(R.string.dlg_audioshare_sensitive_content), words.get(0).text));
                        } else {
                            dialogHelper.showAlert("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
                        }
                    } else {
                        performPendingAction();
                    }
                } else {
                    performPendingAction();
                }
            } else {
                performPendingAction();
            }
        }
    }

    /**
     * Matches each broadcast to a row by work id and stops at the first match.
     */
    private class SynthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (StringUtils.isNotEmpty(action)) {
                // Any broadcast with a non-empty action clears needSynthRefresh, which onPause
                // reads.
                needSynthRefresh = false;
                if (action.equals("action_audio_synth_success")) {
                    Bundle bundle = intent.getExtras();
                    User_works_qry_singleResult result = (User_works_qry_singleResult) bundle.
                            getSerializable("key_audio_synth_result");
                    if (result != null && result.user_works != null && listResult !=
                            null && !((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
                        String workId = result.user_works.id;
                        if (StringUtils.isNotEmpty(workId)) {
                            int size = ((Qry_user_works_listResult) listResult).userWorksList.size();
                            for (int i = 0; i < size; i++) {
                                // On success the row is marked complete with percent 100 and
                                // status 1. Its audio URL and text are copied from the result,
                                // then the row is redrawn and the cache is saved.
                                if (workId.equals(((Qry_user_works_listResult) listResult).userWorksList.get(i).id)) {
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).percent = 100;
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).synth_stauts = 1;
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).audio_url = result.user_works.audio_url;
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).works_text = result.user_works.works_text;

                                    notifyItemChangedAt(i);

                                    AppCache.saveMyWorks((Qry_user_works_listResult) listResult, UserManager.getInstance().getUserId());

                                    break;
                                }
                            }
                        }
                    }
                } else if (action.equals("action_audio_synth_error")) {
                    if (listResult != null && !((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
                        String workId = intent.getStringExtra("key_audio_synth_result_workid");
                        if (StringUtils.isNotEmpty(workId)) {
                            int size = ((Qry_user_works_listResult) listResult).userWorksList.size();
                            for (int i = 0; i < size; i++) {
                                // On error the row's status is set to 0, the cache is saved and
                                // the row is redrawn.
                                if (workId.equals(((Qry_user_works_listResult) listResult).userWorksList.get(i).id)) {
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).synth_stauts = 0;

                                    AppCache.saveMyWorks((Qry_user_works_listResult) listResult, UserManager.getInstance().getUserId());

                                    notifyItemChangedAt(i);
                                    break;

                                }
                            }
                        }
                    }
                } else if (action.equals("action_audio_synth_percent")) {
                    if (listResult != null && !((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
                        String workId = intent.getStringExtra("key_audio_synth_result_workid");

                        // 百分比
                        int percent = intent.getIntExtra("key_audio_synth_percent", -1);
                        if (StringUtils.isNotEmpty(workId)) {
                            int size = ((Qry_user_works_listResult) listResult).userWorksList.size();
                            for (int i = 0; i < size; i++) {
                                if (workId.equals(((Qry_user_works_listResult) listResult).userWorksList.get(i).id)) {
                                    ((Qry_user_works_listResult) listResult).userWorksList.get(i).toPercent = percent;

                                    checkWorkSynthStatus(i);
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
