/*
 * Downloads a work's media to a local folder, and skips the download when a non-empty file already
 * exists at the target path. startWorkDownload resolves the file name and folder, then either
 * shows the result or starts a DownloadManager request with this object as the callback. Each
 * download callback moves to the UI thread to drive a WaitingDialog. Completion, or a file already
 * on disk, leads to showResult, which offers to open the file in mode 0 or notifies the caller
 * otherwise.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.controlview.dialog.ConfirmDialog;

import java.io.File;

public class WorkDownloader implements DownloadCallback{
    private Context context;
    private ResultCallback callback;
    private String baseName;
    private String url;
    /**
     * 0 saves to the works folder and 1 to the album folder; resolveFilePath sets saveDir only for
     * these two values.
     */
    private int mode;
    private String fileName;
    private String saveDir;
    private String filePath;
    private WaitingDialog waitingDialog;
    /**
     * Non-null only while a download is in flight; cancelDownload and the finish callbacks clear
     * it so it is not cancelled again.
     */
    private DownloadRequest downloadRequest;

    public interface ResultCallback{
        public void onFileReady();
        public void onFailed();
    }
    public WorkDownloader(Context context){
        this.context = context;
    }

    public WorkDownloader(Context context, ResultCallback callback){
        this.context = context;
        this.callback = callback;
    }

    private void startDownload(){
        // Saves url as fileName in saveDir, so resolveFilePath must run before this.
        downloadRequest = new DownloadRequest("102", url, fileName, saveDir);
        DownloadManager.getInstance().startDownload(context, downloadRequest, this, null);
    }

    private void showResult(){
        if(mode == 0){
            String worksDir = "peiyinge"+File.separator+"works/";
            // Mode 0 asks whether to open the saved file; confirming hands filePath to
            // FileUtils.openFile, and cancelling does nothing.
            ConfirmDialog dialog = new ConfirmDialog(context, "","已经为你保存至存储卡/"+worksDir, "查看作品", "取消", false, false);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    FileUtils.openFile(context, new File(filePath));
                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show();
        }else{
            // Other modes hand over to the callback, or, when none is set, just show a toast that
            // the file was saved.
            if(null != callback){
                callback.onFileReady();
            }else {
                Toast.makeText(context, "已保存至相册", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void resolveFilePath(){
        // The name is baseName plus the suffix FileNameUtils.getSuffix takes from the url, and
        // filePath joins saveDir and that name with no separator added here.
        fileName = baseName + FileNameUtils.getSuffix(url);
        if(mode == 0){
            saveDir = GlobalConfig.getInstance().getWorksDir();
        }else if(1 == mode){
            saveDir = GlobalConfig.getInstance().getAlbumDir();
        }
        filePath = saveDir + fileName;
    }

    private void showWaitingDialog(){
        // A dialog that is still showing is reused. Its dismiss listener cancels the download, so
        // the cancel button also stops the transfer.
        if(null == waitingDialog || !waitingDialog.isShowing()) {
            waitingDialog = new WaitingDialog(context, context.getResources().getString(R.string.download_waiting_tips));
            waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancelDownload();
                    waitingDialog = null;
                }
            });

            waitingDialog.show();
        }
    }

    private void cancelDownload(){
        if(null != downloadRequest){
            DownloadManager.getInstance().cancelDownload(downloadRequest);
            downloadRequest = null;
        }
    }

    private void dismissWaitingDialog(){
        if(null != waitingDialog){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
    @Override
    public void onDownloadFailed(DownloadTask task, int reason, DownloadProgressInfo state) {
        // Each callback acts only when context is an Activity, because it reaches the UI thread
        // through runOnUiThread; with any other context the event is dropped.
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
                    downloadRequest = null;
                    if(null != callback){
                        callback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask task, long currentBytes, long totalBytes, DownloadProgressInfo state) {
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Multiplying before dividing keeps precision in long arithmetic, so 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int)(currentBytes*100/totalBytes);
                    if(null != waitingDialog){
                        waitingDialog.updateProgress(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadStarted(DownloadTask task, DownloadProgressInfo state) {
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog appears only when the download actually starts, not when it is
                    // requested.
                    if(null == waitingDialog || !waitingDialog.isShowing()){
                        showWaitingDialog();
                    }
                }
            });
        }
    }

    public void startWorkDownload(String baseName, String url, int mode){
        if(StringUtils.isNotEmpty(url)){
            this.baseName = baseName;
            this.url = url;
            this.mode = mode;
            resolveFilePath();
            File file = new File(filePath);
            // A file that exists but is empty is downloaded again. An empty url does nothing at
            // all and triggers no callback.
            if(file.exists() && file.length() > 0){
                this.showResult();
            }else{
                this.startDownload();
            }
        }
    }

    @Override
    public void onDownloadComplete(DownloadTask task, DownloadProgressInfo state) {
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    downloadRequest = null;
                    // Album downloads are registered with the gallery before the result is shown.
                    if(1 == mode){
                        FileUtils.addToGallery(context, filePath);
                    }
                    showResult();
                }
            });
        }
    }
}
