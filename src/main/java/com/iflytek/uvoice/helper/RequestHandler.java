/*
 * Sends text through CommAduitTextRequest and passes the HTTP result on to a ResponseListener,
 * keeping at most one request in flight. startRequest cancels the previous request before posting
 * a new one, and onHttpResult drops any response whose request is not the current one. showAlert
 * separately shows a one-button ConfirmDialog.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.http.request.CommAduitTextRequest;

public class RequestHandler implements HttpResponseListener {
    private CommAduitTextRequest request;
    private Context context;
    private ResponseListener listener;

    public interface ResponseListener {

        void onResponse(HttpResponse2 response, int requestId);
    }

    public RequestHandler(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 response, int requestId) {
        // The identity check filters out late responses from a cancelled or replaced request.
        // After cancelRequest the field is null, so those responses no longer match.
        if (response.getHttpRequest() == request && listener != null) {
            listener.onResponse(response, requestId);
        }
    }

    public void startRequest(String content) {
        // Empty content is ignored and leaves any pending request running.
        if (StringUtils.isNotEmpty(content)) {
            cancelRequest();
            request = new CommAduitTextRequest(this, content, 0);
            request.postRequest(context);
        }
    }

    public void showAlert(String title, String content) {
        ConfirmDialog dialog = new ConfirmDialog(context, title, content, context.getResources().getString(R.string.know_that), "", false);
        dialog.showSingleButton();
        // Both callbacks are empty, so closing the dialog triggers nothing more.
        dialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
