package com.iflytek.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.The.voice.of.God.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：检查微信是否安装、版本是否支持，把链接作为网页消息发给微信。
 * 微信返回的结果由本地广播 sharewxsuccess / sharewxcancel / sharewxerror 通知。
 */
public class ShareHelper {
    /**
     * These codes are passed to ShareListener.onShareError.
     */
    public static final int ERROR_WEIXIN_UNINSTALLED = -4;
    public static final int ERROR_WEIXIN_VERSION_LIMIT = -5;
    public static final int ERROR_CONTENT_EMPTY = -6;
    private static final int TIMELINE_SUPPORTED_API = 0x21020001;

    public interface ShareListener {
        void onShareError(int errorCode);

        void onShareFailed();
    }

    public interface ShareStatusListener {
        void onShareSuccess();
    }

    private final IWXAPI wxApi;

    public ShareHelper(Context context) {
        String appId = context.getString(R.string.share_WEIXIN_APP_ID);
        // The API is created with signature checking on and registered with the same app id before
        // any sendReq.
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    public void shareToWeixin(String url, int scene, ShareListener listener) {
        // The url is also used as the title. There is no description or thumbnail.
        send(url, url, null, null, scene, listener);
    }

    public void shareWebPage(String title, String link, String mediaUrl, String desc, Bitmap thumb,
                             String appName, ShareListener listener) {
        // Falls back to mediaUrl when link is empty and to appName when title is empty. Always
        // uses the session scene, so the version check never applies here.
        send(TextUtils.isEmpty(link) ? mediaUrl : link, TextUtils.isEmpty(title) ? appName : title, desc, thumb,
                SendMessageToWX.Req.WXSceneSession, listener);
    }

    private void send(String url, String title, String desc, Bitmap thumb, int scene, ShareListener listener) {
        // Checks run in order: installed, then version (timeline only), then empty url. The first
        // failure reports one error and stops.
        if (!wxApi.isWXAppInstalled()) {
            listener.onShareError(ERROR_WEIXIN_UNINSTALLED);
            return;
        }
        // The timeline scene needs a support API of at least TIMELINE_SUPPORTED_API.
        if (scene == SendMessageToWX.Req.WXSceneTimeline && wxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_API) {
            listener.onShareError(ERROR_WEIXIN_VERSION_LIMIT);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            listener.onShareError(ERROR_CONTENT_EMPTY);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 85. The bitmap is not resized, so the thumbnail size follows the
            // bitmap passed in.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        // onShareFailed fires only when the request could not be handed over. Later results come
        // through the broadcasts.
        if (!wxApi.sendReq(req)) {
            listener.onShareFailed();
        }
    }
}
