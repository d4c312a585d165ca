/*
 * Fetches a list of speakers for a category over HTTP, caches successful results for categories
 * "1" and "2" through AppCache, and passes each response for the current request to a callback.
 * Only one request is live at a time: loadSpeakers cancels the previous one, and onHttpResult
 * ignores responses that belong to any other request.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

public class SpeakersLoader implements HttpResponseListener {

    public interface SpeakersCallback {
        void onSpeakersLoaded(SpeakersQryByCategResult result, int responseCode);
    }

    private SpeakersCallback listener;

    private SpeakersQryByCategRequest request;
    private String category;

    public SpeakersLoader(SpeakersCallback listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public void loadSpeakers(Context context, String category, String tag) {
        cancel();
        // Overwritten on every load, so onHttpResult always reads the category of the request it
        // accepts.
        this.category = category;
        request = new SpeakersQryByCategRequest(this, category, tag, 0, 20, true);
        request.postRequest(context);
    }

    @Override
    public void onHttpResult(HttpResponse2 response, int responseCode) {
        // The identity check drops late replies from replaced or cancelled requests; after cancel,
        // request is null and every response is ignored.
        if (response != null && response.getHttpRequest() == request) {
            SpeakersQryByCategResult result = (SpeakersQryByCategResult) response;
            // The cache is updated only when responseCode is 0 and the result reports success;
            // other categories are never cached.
            if (responseCode == 0 && result.requestSuccess()) {
                if ("1".equals(category)) {
                    AppCache.saveVirtualAnchors(result);
                } else if ("2".equals(category)) {
                    AppCache.saveRealAnchors(result);
                }
            }
            // The callback also runs on failure, receiving the same result and responseCode, so
            // the listener must check them itself.
            if (listener != null) {
                listener.onSpeakersLoaded(result, responseCode);
            }
        }
    }
}
