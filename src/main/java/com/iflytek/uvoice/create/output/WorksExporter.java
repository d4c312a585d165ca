/*
 * Drives the export of an audio or video work, either as a local file shared through the system
 * chooser or as a link shared to messaging apps. openExport shows a type dialog, and
 * onTypeSelected then takes the file route (exportOrShare) or the link route (exportAsLink). When
 * no media URL is known yet, both routes first run a server ExportTask under a WaitingDialog, and
 * onSuccess stores the returned URL before continuing the chosen route. The file route downloads
 * through DownloadManager unless a non-empty copy already exists, then opens the share chooser.
 * Share outcomes arrive through ShareHelper callbacks and local broadcasts.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.share.ShareHelper;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.WorksPlayActivity;

import java.io.File;

/**
 * One object listens for downloads, share results, type choices and export tasks at once, so its
 * fields hold the state of a single export flow.
 */
public class WorksExporter implements DownloadCallback, ShareHelper.ShareListener, ShareHelper.ShareStatusListener, OutputTypeDialog.OnTypeSelectedListener, OutputTypeDialog2.TypeSelectListener, ExportTask.ExportTaskListener{
    /*0 音频作品，1 视频作品*/
    private int worksType;
    private Context context;
    private OutputTypeDialog typeDialog;
    private OutputPlatformDialog platformDialog;
    private OutputPlatformDialog2 videoOutputDialog;
    /**
     * The last choice from the type dialog, 1 for file and 2 for link; onSuccess and onProgress
     * read it to pick the next step and the progress scale.
     */
    private int selectedOption;
    private String baseDir;
    private String fileName;
    private String filePath;
    private WaitingDialog waitingDialog;
    private DownloadRequest uploadRequest;
    private Bitmap thumbnail;
    /**
     * True when the current download follows a server export, so download progress fills the upper
     * half of the bar.
     */
    private boolean serverPhase;
    private ShareResultReceiver shareReceiver;
    /**
     * Kept so it can be reused, cancelled from the waiting dialog, and cleared on any outcome.
     */
    private ExportTask exportTask;
    /*作品媒体链接*/
    private String mediaUrl;
    private MediaUrlListener exportCallback;
    private String worksId;

    /**
     * shareTitle becomes the saved file's base name and the web-page share title, so it should be
     * set before openExport.
     */
    public String shareTitle;
    public String shareDesc;
    public String shareLink;

    public WorksExporter(Context context, int worksType){
        this.context = context;
        this.worksType = worksType;
        // The receiver is registered at construction and stays registered until a share succeeds
        // or release is called.
        registerShareReceiver();
    }

    /**
     * Sends the file as a stream of any MIME type through the system chooser.
     */
    public static void shareFile(Context context, String filePath){
        File media = new File(filePath);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
        email.setType("*/*");
        context.startActivity(Intent.createChooser(email, "选择导出途径"));
    }

    private void showToast(int resId){
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    private void buildFilePath(){
        // For example, with shareTitle "demo" the name is "demo" plus whatever suffix
        // FileNameUtils.getSuffix returns for mediaUrl. Audio goes to the works folder and video
        // to the album folder, and only types 0 and 1 set baseDir.
        fileName = shareTitle + FileNameUtils.getSuffix(mediaUrl);
        if(worksType == 0){
            baseDir = GlobalConfig.getInstance().getWorksDir();
        }else if(worksType == 1){
            baseDir = GlobalConfig.getInstance().getAlbumDir();
        }
        filePath = baseDir + fileName;
    }

    private void registerShareReceiver() {
        if(null == shareReceiver){
            shareReceiver = new ShareResultReceiver();
            // 注册分享结果接收者
            IntentFilter filter = new IntentFilter();
            filter.addAction("sharewxsuccess");
            filter.addAction("sharewxcancel");
            filter.addAction("sharewxerror");
            // Local broadcasts stay inside the app process; these three actions report a share
            // outcome and are handled by ShareResultReceiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, filter);
        }
    }

    private void unregisterShareReceiver() {
        if(null != shareReceiver){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    private void exportOrShare() {
        // Without a media URL the server must first produce the work; onSuccess later resumes with
        // startUpload because selectedOption is 1.
        if (StringUtils.isEmpty(mediaUrl)) {
            if(worksType == 0) {
                startAudioExportTask();
            }else if(worksType == 1){
                startVideoExportTask();
            }
            return;
        }

        File export = new File(filePath);
        if(export.exists() && export.length() > 0){
            // 导出文件
            shareFile(context, filePath);
        }else {
            // With serverPhase false, download progress is shown on the full 0 to 100 scale.
            serverPhase = false;
            startUpload();
        }
    }

    private void exportAsLink() {
        if (StringUtils.isEmpty(mediaUrl)) {
            if(worksType == 0) {
                startAudioExportTask();
            }else if(worksType == 1){
                startVideoExportTask();
            }
            return;
        }
        // When a URL is already known, the link route goes straight to the share chooser.
        showOutputChooser();
    }

    private void startAudioExportTask(){
        // An existing task is reused, so a repeated call restarts the same task object instead of
        // creating a second one.
        if(null == exportTask){
            exportTask = new UserWorksSynthesisTask(worksId);
        }
        exportTask.start(context, this);
        showWaitingDialog();
        // serverPhase is set so that any download that follows in the same flow maps onto 50 to
        // 100.
        serverPhase = true;
    }
    private void startVideoExportTask(){
        if(null == exportTask){
            exportTask = new WorksSynthesisTask(worksId, 30000L);
        }
        exportTask.start(context, this);
        showWaitingDialog();
        serverPhase = true;
    }
    private void showWaitingDialog(){
        if(null == waitingDialog || !waitingDialog.isShowing()) {
            waitingDialog = new WaitingDialog(context, context.getResources().getString(R.string.output_waiting_tips));
            waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal, by the cancel button or by code, stops both the server task and
                    // the download; each cancel does nothing when its field is already null.
                    cancelExportTask();
                    cancelUpload();

                    waitingDialog = null;
                }
            });

            waitingDialog.show();
        }
    }

    private void dismissWaitingDialog(){
        if(null != waitingDialog){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    private void cancelExportTask(){
        if(null != exportTask){
            exportTask.cancel();
            exportTask = null;
        }
    }

    private void showOutputChooser() {
        // When WorksPlayActivity.isShareSupported returns true, a platform dialog (the audio or
        // video variant) shares the link through its two buttons. Otherwise the URL is offered as
        // plain text through the system chooser.
        if (WorksPlayActivity.isShareSupported(context)) {
            if(worksType == 0) {
                platformDialog = new OutputPlatformDialog(context, worksId, new OutputPlatformDialog.OnPlatformSelectedListener() {
                    @Override
                    public void onPlatformSelected(int platform) {
                        ShareHelper shareHelper = new ShareHelper(context);
                        switch (platform) {
                            // 微信
                            case 2:
                                shareHelper.shareToWeixin(mediaUrl, 1, WorksExporter.this); // 用媒体URL
                                break;
                            case 1:
                                // QQ
                                shareToQq(shareHelper);
                                break;
                        }
                    }
                });
                platformDialog.show();
            }else if(worksType == 1){
                videoOutputDialog = new OutputPlatformDialog2(context, new OutputPlatformDialog2.PlatformSelectListener() {
                    @Override
                    public void onPlatformSelected(int platform) {
                        ShareHelper shareHelper = new ShareHelper(context);
                        switch (platform) {
                            // 微信
                            case 2:
                                shareHelper.shareToWeixin(mediaUrl, 1, WorksExporter.this); // 用媒体URL
                                break;
                            case 1:
                                // QQ
                                shareToQq(shareHelper);
                                break;
                        }
                    }
                });
                videoOutputDialog.show();
            }
        } else {
            // 直接分享资源链接
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mediaUrl);
            intent.setType("text/plain");
            context.startActivity(Intent.createChooser(intent, "选择导出途径"));
        }
    }

    private void startUpload(){
        uploadRequest = new DownloadRequest("100", mediaUrl, fileName, baseDir);
        DownloadManager.getInstance().startDownload(context, uploadRequest, this, null);
    }

    private void cancelUpload(){
        if(null != uploadRequest){
            DownloadManager.getInstance().cancelDownload(uploadRequest);
            uploadRequest = null;
        }
    }

    /**
     * The download callbacks cast context to Activity without checking, so the exporter must be
     * built with an Activity.
     */
    @Override
    public void onDownloadFailed(DownloadTask task, int reason, DownloadProgressInfo state) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                showToast(R.string.output_failed);
                uploadRequest = null;
            }
        });
    }

    @Override
    public void onDownloadProgress(DownloadTask task, long currentBytes, long totalBytes, DownloadProgressInfo state) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, 40 percent of the download shows as 40 directly, or as 50 + 40 ×
                // 0.5 = 70 when serverPhase is true, continuing from where the halved export
                // progress stopped.
                int progress = (int)(currentBytes*100/totalBytes);
                if(null != waitingDialog){
                    if(serverPhase) {
                        waitingDialog.updateProgress((int)(50+progress*0.5));
                    }else {
                        waitingDialog.updateProgress(progress);
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadStarted(DownloadTask task, DownloadProgressInfo state) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null == waitingDialog || !waitingDialog.isShowing()){
                    showWaitingDialog();
                }
            }
        });
    }

    @Override
    public void onDownloadComplete(DownloadTask task, DownloadProgressInfo state) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                uploadRequest = null;
                // Once the file is on disk it goes straight to the share chooser.
                shareFile(context, filePath);
            }
        });
    }

    @Override
    public void onShareSuccess() {
        onShareSucceeded();
    }

    @Override
    public void onShareError(int errorCode) {
        // Error codes other than these three are ignored and give no feedback.
        switch (errorCode) {
            case -6:// 分享内容不可为空
                showToast(R.string.sharecontent_empty_tip);
                break;
            case -5:// 微信版本不支持
                PayOrderPlatformFragment.showInstallWeixinPrompt(context,
                        context.getString(R.string.share_weixin_version_limit));
                break;
            case -4:// 微信未安装
                PayOrderPlatformFragment.showInstallWeixinPrompt(context,
                        context.getString(R.string.share_weixin_uninstall));
                break;

            default:
                break;
        }
    }

    @Override
    public void onShareFailed() {
        showToast(R.string.output_failed);
    }

    /**
     * Reached from both the ShareHelper callback and the success broadcast. It also unregisters
     * the receiver, so this exporter gets no later share broadcasts.
     */
    private void onShareSucceeded(){
        showToast(R.string.output_success);
        unregisterShareReceiver();
        if (null != platformDialog) {
            platformDialog.dismiss();
            platformDialog = null;
        }
        if(null != videoOutputDialog){
            videoOutputDialog.dismiss();
            videoOutputDialog = null;
        }
    }

    public void shareToQq(ShareHelper shareHelper){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mediaUrl);
        intent.setType("text/plain");
        try{
            // Targets a fixed package and activity. If startActivity throws, for example because
            // the app is absent, the link is shared as a web page through ShareHelper instead.
            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            context.startActivity(intent);
        }catch(Exception e){
            shareHelper.shareWebPage(shareTitle, shareLink, mediaUrl, shareDesc, null,
                    context.getString(R.string.app_name), WorksExporter.this);
        }
    }

    @Override
    public void onSuccess(BaseResponse response, ExportTask task) {
        // The task is cancelled and dropped first, so a later export builds a fresh one.
        cancelExportTask();
        if(worksType == 0) {
            // The response is cast according to the work type; if the expected fields are missing,
            // mediaUrl keeps its old value.
            User_works_qry_singleResult result = (User_works_qry_singleResult)response;
            if(null != result && null != result.user_works){
                mediaUrl = result.user_works.getAudioUrl();
            }
        }else if(worksType == 1){
            VideoWorksDetailResult result = (VideoWorksDetailResult)response;
            if(null != result && null != result.works){
                mediaUrl = result.works.getVidioUrl();
            }
        }
        // The file path is rebuilt because the URL, and so the suffix, may have changed.
        buildFilePath();
        if(exportCallback != null){
            exportCallback.onMediaUrlReady(mediaUrl);
        }
        // On the file route the waiting dialog stays open and download progress continues in its
        // upper half. On the link route the dialog closes and the share chooser opens.
        if(selectedOption == 1){
            // 下载，导出
            startUpload();
        }else{
            dismissWaitingDialog();
            showOutputChooser();
        }
    }

    @Override
    public void onFailure(BaseResponse response, ExportTask task) {
        // Failure and timeout end the flow the same way: the task is dropped, a failure toast is
        // shown, and the waiting dialog closes, which also cancels any download.
        cancelExportTask();
        showToast(R.string.output_failed);
        dismissWaitingDialog();
    }

    public void setExportCallback(MediaUrlListener exportCallback) {
        this.exportCallback = exportCallback;
    }
    // -----------------------------|
    //  WorkExport Module Control   |
    // -----------------------------|

    public void openExport(String sourceUrl, String worksId){
        // A non-empty sourceUrl lets the file route reuse a cached copy or skip the server export;
        // an empty one defers both to ExportTask.
        mediaUrl = sourceUrl;
        if(StringUtils.isNotEmpty(mediaUrl)) {
            buildFilePath();
        }

        this.worksId = worksId;
        if(worksType == 0) {
            typeDialog = new OutputTypeDialog(context, worksId, this);
            typeDialog.show();
        }else if(worksType == 1){
            new OutputTypeDialog2(context, this).show();
        }

        thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.auther_img);
    }

    @Override
    public void onTimeout(ExportTask task) {
        cancelExportTask();
        showToast(R.string.output_failed);
        dismissWaitingDialog();
    }

    @Override
    public void onTypeSelected(int type) {
        // Stored before routing because later asynchronous callbacks read it.
        this.selectedOption = type;
        // 导出文件
        if(type == 1){
            exportOrShare();
        }else if(type == 2){
            // 导出链接
            exportAsLink();
        }
    }

    public interface MediaUrlListener{
        public void onMediaUrlReady(String mediaUrl);
    }

    @Override
    public void onProgress(int progressValue, int status, ExportTask task) {
        if(null != waitingDialog){
            // On the file route, export progress is halved (80 becomes 40), leaving 50 to 100 for
            // the download; the link route shows it unscaled.
            int progress = progressValue;
            if(selectedOption == 1){
                progress = progressValue/2;
            }
            waitingDialog.updateProgress(progress);
        }
    }

    @Override
    public void onStatusChanged(int status, long time, ExportTask task) {
        if(null != waitingDialog){
            // Any status change sets the bar to 10, whatever the status or time.
            waitingDialog.updateProgress(10);
        }
    }

    /**
     * Call this when the exporter is no longer needed; it unregisters the broadcast receiver and
     * frees the thumbnail bitmap.
     */
    public void release(){
        unregisterShareReceiver();
        if(null != thumbnail) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    /**
     * Closes the type dialog and the audio platform dialog if they are present.
     */
    public void dismissDialogs(){
        if(null != typeDialog){
            typeDialog.dismiss();
            typeDialog = null;
        }
        if(null != platformDialog){
            platformDialog.dismiss();
            platformDialog = null;
        }
    }
    /**
     * Handles the broadcast share outcomes: success runs the same path as the ShareHelper
     * callback, cancel does nothing, and error shows the failure toast.
     */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("sharewxsuccess".equals(action)) {
                    // 微信分享成功
                    onShareSucceeded();
                } else if ("sharewxcancel".equals(action)) {
                    // 微信取消分享
                } else if ("sharewxerror".equals(action)) {
                    // 微信分享失败
                    showToast(R.string.output_failed);
                }
            }
        }

    }
}
