/*
 * Abstract base that gives subclasses a shared context, a single loading dialog and long-duration
 * toasts. showLoading always dismisses the current dialog before creating a new one, so each
 * instance tracks at most one dialog, and hideLoading does nothing when none is showing.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;

public abstract class LoadingHelper {

    public Context context;
    private LoadingDialog loadingDialog;

    public LoadingHelper(Context context) {
        this.context = context;
    }

    public void showLoading(){
        hideLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setRequestCode(10);
        loadingDialog.setCancelable(false);
        loadingDialog.setTimeout(-1);
        loadingDialog.show();
    }

    public void showToast(int resId){
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            // Clearing the reference lets a later hideLoading call skip the dismiss instead of
            // dismissing the same dialog twice.
            loadingDialog = null;
        }
    }
    public void showToastMessage(String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
