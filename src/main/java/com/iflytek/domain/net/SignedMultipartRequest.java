/*
 * Base for requests posted as a multipart form whose fields are version, appid and a data payload
 * supplied by the subclass. With signEnabled on, execute first asks SessionManager for a session
 * and either sends at once or waits for onSessionReady. buildBody then adds time and salt,
 * AES-encrypts and Base64-encodes the data under the shared ExpiringValue name, and signs the
 * joined fields with HashUtil. The body is built once and cached; a reauthorization reply clears
 * the cache, resets the builder and triggers a retry.
 */
package com.iflytek.domain.net;

import android.content.Context;

import com.iflytek.common.util.Base64Util;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponse;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.UrlBuilder;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.crypto.Crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

public abstract class SignedMultipartRequest extends HttpRequest implements SessionManager.SessionListener {
    /**
     * Static, so switching it changes signing for every request instance at once.
     */
    public static boolean signEnabled = true;
    public MultipartEntityBuilder entityBuilder;
    /**
     * Filled on the first getBody call and reused until onResponse clears it after a
     * reauthorization reply.
     */
    protected byte[] cachedBody;
    /**
     * Counts session renewals caused by reauthorization replies; onResponse allows at most two.
     */
    private int retryCount;
    private Context context;
    private int requestCode;
    /**
     * The token sent in the last headers, kept so onResponse can compare it with the token
     * ExpiringValue holds now.
     */
    private String token;
    /**
     * Set by buildBody. getContentType reads the multipart type from it, so the body must be built
     * before that call returns the multipart value.
     */
    private HttpEntity entity;

    public SignedMultipartRequest(HttpResponseListener listener, String resource) {
        super(buildUrl(resource, null), listener, resource);
        initEntityBuilder();
    }

    public SignedMultipartRequest(HttpResponseListener listener, String resource,
                                  String endpoint) {
        super(buildUrl(resource, endpoint), listener, resource);
        initEntityBuilder();
    }

    private void initEntityBuilder() {
        // A rebuild needs a new builder, because parts already added to the old one would
        // otherwise be sent twice.
        entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entityBuilder.setCharset(Charset.forName("UTF-8"));
    }

    /**
     * Returns the payload that is sent in the "data" part.
     */
    public abstract String buildBodyData();

    /**
     * Sends the device JSON as base_param and, when signing is on, the current ExpiringValue
     * token, which it also records in token.
     */
    private void addHeaders() {
        HashMap<String, String> params = new HashMap<String, String>();
        String headerParam = new JsonBuilder().buildDeviceParams().toJSONString();
        Logger.debug("headerParam", "headerParam = " + headerParam);
        params.put("base_param", headerParam);
        if (signEnabled) {
            token = ExpiringValue.getInstance().token;
            params.put("token", token);
        }
        setHeaderParams(params);
    }

    /**
     * Hook for subclasses to add extra parts before the entity is built.
     */
    public void onPrepareParts() {

    }

    /**
     * Fields are added in a fixed order: version and appid, then time, salt and sign when signing
     * is on, and data last. If encryption throws, the exception is only printed and the plain data
     * is signed and sent.
     */
    private byte[] buildBody() {
        FormParams formParams = new FormParams();

        String version = ApiConstants.baseUrl;
        formParams.add("version", version);

        String appId = ApiConstants.apiSecret;
        formParams.add("appid", appId);

        String data = buildBodyData();
        Logger.debug("post body", "data = " + data);

        if (signEnabled) {
            long time = System.currentTimeMillis();
            formParams.add("time", String.valueOf(time));

            String salt = RandomUtil.randomString();
            formParams.add("salt", salt);


            try {
                byte[] dataDec = Crypto.encryptAes(ExpiringValue.getInstance().name, data.getBytes
                        ("UTF-8"));
                data = Base64Util.encode(dataDec);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fields are joined with no separator. For example, api "login", time 1000, data
            // "QQ==", salt "s", version "v" and appid "a" give "login1000QQ==sva".
            String source = String.format("%s%s%s%s%s%s", getApiName(),
                    time, data, salt, version, appId);

            String sign = HashUtil.hash(source);

            formParams.add("sign", sign);
        }

        formParams.add("data", data);

        ArrayList<FormParams.Param> arrayList = formParams.getParams();

        int len = arrayList.size();

        for (int i = 0; i < len; i++) {
            StringBody stringBody = null;
            try {
                // Each value is encoded with the platform default charset rather than the UTF-8
                // set on the builder. A part whose StringBody cannot be created is left out.
                stringBody = new StringBody(arrayList.get(i).value, Charset
                        .defaultCharset());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (stringBody != null) {
                entityBuilder.addPart(arrayList.get(i).name, stringBody);
            }
        }
        // Subclass parts are added after every form field, so they follow data in the body.
        onPrepareParts();
        byte[] re = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // If building or writing fails, the bytes written so far are still returned.
        try {
            entity = entityBuilder.build();
            entity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        re = bos.toByteArray();

        return re;
    }

    @Override
    public byte[] getBody() {
        // Caching keeps time, salt and sign fixed, so repeated calls return identical bytes until
        // the cache is cleared.
        if (cachedBody == null) {
            cachedBody = buildBody();
        }
        return cachedBody;
    }

    /**
     * The host comes from ApiConstants.apiKey. A null or empty endPoint leaves the endpoint unset.
     */
    public static String buildUrl(String resource, String endPoint) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setHost(ApiConstants.apiKey)
                .setResource(resource);
        if (StringUtils.isNotEmpty(endPoint)) {
            urlBuilder.setEndpoint(endPoint);
        }
        String url = urlBuilder.build();
        return url;
    }

    @Override
    public void execute(Context context, int requestCode) {
        if (signEnabled) {
            this.context = context;
            this.requestCode = requestCode;

            boolean requested = SessionManager.getInstance().requestSession(context, this);
            if (requested) {
                addHeaders();
                super.execute(context, requestCode);
            }
        } else {
            addHeaders();
            super.execute(context, requestCode);
        }
    }

    @Override
    protected void onResponse(HttpResponse response) {
        if (signEnabled) {
            if (response != null && response instanceof BaseResponse) {
                boolean needReAuth = ((BaseResponse) response).needReauthorize();
                if (needReAuth) {
                    cachedBody = null;
                    initEntityBuilder();
                    String lastToken = ExpiringValue.getInstance().token;
                    if (lastToken != null && lastToken.endsWith(token)) {
                        if (retryCount < 2) {
                            retryCount++;
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            ExpiringValue.getInstance().clear();
                            SessionManager.getInstance().requestSession(context,
                                    this);
                            return;
                        }
                    } else {
                        execute(context, requestCode);
                        return;
                    }
                }
            }
        }
        super.onResponse(response);
    }

    @Override
    protected void deliverResult(Object result) {
        onResponse((HttpResponse) result);
    }

    @Override
    public void onSessionReady() {
        execute(context, requestCode);
    }

    @Override
    public void onSessionFailed() {
        notifyFailure();
    }

    @Override
    public String getContentType() {
        String r = null;
        if (entity != null) {
            r = entity.getContentType().getValue();
        } else {
            r = super.getContentType();
        }
        return r;
    }
}
