/*
 * Lets the user pay for a voice work's order with one of up to three channels: coins (type "1"),
 * WeChat (type "3", only when a string resource enables it) and Alipay (type "2"). onCreate reads
 * the order, label, price list, synthesis info and work id from the arguments, and
 * createContentView builds the channel list and picks a default channel. A confirm click may first
 * run a local synthesis pipeline; payment starts only after that pipeline completes. Coins are
 * confirmed by one request. Alipay's success callback and WeChat's local broadcast both lead to an
 * order-status query and then an order-detail query. Every success path caches and exports the
 * audio and hands the works id to the PaySelectionListener; HTTP and task callbacks are routed by
 * comparing the sender with the request fields.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileNameUtils;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.pay.WeChatPay;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.SynthesisPipeline;
import com.iflytek.uvoice.helper.pay.AlipayTask;
import com.iflytek.uvoice.helper.pay.DetailQueryTask;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.helper.pay.PayQueryTask;
import com.iflytek.uvoice.helper.pay.ThirdPartyPay;
import com.iflytek.uvoice.http.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.request.CacheTask;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.RechargeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the callback for HTTP requests, the order-detail task (through the ExportTask
 * callbacks), the WeChat pay-parameter task, the synthesis pipeline and the adapter's recharge
 * button, so each callback must check which request or task produced it.
 */
public class PayOrderPlatformFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, HttpResponseListener, PayPlatformAdapter.RechargeClickListener,
        ExportTask.ExportTaskListener, PayQueryTask.PayQueryListener, SynthesisPipeline.SynthesisListener {

    private TextView confirmButton;
    private ListView payList;
    private SimpleDraweeView anchorAvatar;
    private TextView anchorNameView;
    private TextView wordsCountView;
    private TextView labelView;

    private SynthInfo synthInfo;
    private Pay_order_genResult payOrderResult;
    private Speaker_price_listResult speakerPriceList;
    private Label speakerLabel;
    private String workId;
    private ArrayList<PayOption> payChannels;
    private PayPlatformAdapter payAdapter;
    /**
     * Currently chosen channel; it drives the confirm text, the dispatch in executePaymentChannel
     * and the pa_ty tracking code, and stays null if findChannel finds no match.
     */
    private PayOption selectedChannel;

    private PayQueryTask payQueryTask;
    private ConfirmDialog payResultDialog;
    private PayOrderQryMessageRequest payStatusRequest;
    /**
     * Pay type of the most recent status query, kept so the query-failed dialog can repeat that
     * query with the same type.
     */
    private int retryPayType;
    private DetailQueryTask detailQuery;
    private PayOrderCoinsConfirmRequest coinsConfirmRequest;
    /**
     * Set on the first accepted confirm click and never cleared here.
     */
    public boolean payConfirmed = false;

    private SynthesisPipeline synthesisTask;
    private UploadAudioDialog progressDialog;
    private PayResultReceiver payResultReceiver;
    private PaySelectionListener paySelectionListener;
    /**
     * Debounce flag: set by an accepted confirm click and cleared only when message 100012 arrives
     * two seconds later.
     */
    private boolean submitLocked = false;
    private CacheTask cacheTask;
    /**
     * Offline-cache record for the latest cache request; it is added to AppCache and removed once
     * the server reports success.
     */
    private OfflineQryParm offlineQueryParm;

    /**
     * onChannelChanged fires from refreshConfirmButton whenever a channel is selected;
     * onPaySucceeded receives the works id once payment, or a free order, has gone through.
     */
    public interface PaySelectionListener {
        void onChannelChanged(PayOption channel);

        void onPaySucceeded(String workId);
    }

    /**
     * Cancels the WeChat pay-parameter task but leaves the field set.
     */
    private void cancelPayQuery() {
        if (payQueryTask != null)
            payQueryTask.cancel();
    }

    /**
     * Example: a discount pay_amount of "9.9" gives "确认支付9.9元" for Alipay or WeChat and
     * "确认支付9.9声币" for coins. With no discount the plain label stays, and with no selected channel
     * neither the button nor the listener is touched.
     */
    private void refreshConfirmButton() {
        if (selectedChannel != null) {
            String confirmText = "确认支付";
            if (selectedChannel.discount != null) {
                confirmText = String.format("确认支付%s元", selectedChannel.discount.getPay_amount());
                if ("1".equals(selectedChannel.type)) {
                    confirmText = String.format("确认支付%s声币", selectedChannel.discount.getPay_amount());
                }
            }
            confirmButton.setText(confirmText);
            if (paySelectionListener != null)
                paySelectionListener.onChannelChanged(selectedChannel);
        }
    }

    //启动支付宝支付
    private void startAlipay() {
        AlipayTask alipay = new AlipayTask();
        // Alipay success switches to the UI thread and starts the order-status query with pay type
        // 1, while the WeChat path uses 2; these codes differ from the channel type strings.
        alipay.start(activity, payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_no, 2, payOrderResult.payOrder.id, new ThirdPartyPay.AlipayListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        startPayOrderQuery(1);
                    }
                });
            }

            @Override
            public void onError(int errorReason, BaseResponse result) {
                showToast(R.string.pay_error);
                // Error reason -1 is an SDK error, 1 a network exception and 2 a timeout; any
                // other reason is reported only if a server response exists. The toast is always
                // shown.
                if (errorReason == -1) {
                    reportPayEvent("", "", "2", "支付宝SDK返回支付错误");
                } else if (errorReason == 1) {
                    reportPayEvent("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
                } else if (errorReason == 2) {
                    reportPayEvent("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
                } else if (result != null) {
                    reportPayEvent("app_alipay_no", result.status, "1", result.getMessage());
                }
            }

            @Override
            public void onProcessing() {
            }

            @Override
            public void onCancel() {
                // Cancelling only shows a toast, with no tracking event.
                showToast(R.string.pay_cancel);
            }
        }, true);
    }

    /**
     * Replaces any running detail query so only one is outstanding; its outcome arrives in
     * onSuccess, onFailure or onTimeout. Nothing happens without an order.
     */
    private void startDetailQuery() {
        if (payOrderResult != null) {
            cancelDetailQuery();
            detailQuery = new DetailQueryTask();
            detailQuery.orderId = payOrderResult.payOrder.id;
            detailQuery.start(activity, this);
        }
    }

    private void cancelDetailQuery() {
        if (detailQuery != null) {
            detailQuery.cancel();
            // Clearing the field makes late callbacks from the old task fail the identity check
            // and get ignored.
            detailQuery = null;
        }
    }

    private void dismissPayDialog() {
        if (payResultDialog != null) {
            payResultDialog.dismiss();
            payResultDialog = null;
        }
    }

    //开始合成音频，
    private boolean startLocalSynth() {
        boolean proceed = true;
        if (isLocalEngine() && StringUtils.isEmpty(synthInfo.outputUrl)) {
            progressDialog = new UploadAudioDialog(activity);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog asks for confirmation: confirming releases
                    // the pipeline and drops both references, declining shows the dialog again.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, "终止保存？", "", false);
                    confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            synthesisTask.release();
                            synthesisTask = null;
                            progressDialog = null;
                        }

                        @Override
                        public void onCancel() {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                        }
                    });
                    confirmDialog.show();
                }
            });
            progressDialog.show();
            synthesisTask = new SynthesisPipeline(activity, synthInfo, this);
            synthesisTask.advance();
            proceed = false;
        }
        return proceed;
    }

    private boolean isLocalEngine() {
        return synthInfo != null && "local".equals(synthInfo.engineType);
    }

    private void dismissSynthProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //本地合成的作品：发送缓存请求并记录离线查询参数
    private boolean startCacheTask() {
        // Applies only to local-engine works that already have an output URL. It sends a cache
        // request with the work id, the URL and the cached file's size as text, and records the
        // request in AppCache.
        boolean proceed = true;
        if (synthInfo != null && "local".equals(synthInfo.engineType)
                && StringUtils.isNotEmpty(synthInfo.outputUrl)) {
            // Cancels any earlier cache request so onHttpResult matches only the newest one.
            cancelCacheTask();
            long size = FileUtils.getFileSize(getContext(), synthInfo.cacheOutPutPath);
            cacheTask = new CacheTask(this, workId, synthInfo.outputUrl, String.valueOf(size));
            cacheTask.send(activity);
            offlineQueryParm=new OfflineQryParm(cacheTask.getId(),cacheTask.getUrl(),cacheTask.getSize());
            AppCache.addOfflineRequest(offlineQueryParm);
            proceed = false;
        }
        return proceed;
    }

    private void cancelCacheTask() {
        if (cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }
    }

    private void exportWorkAudio() {
        // Copies only when the cached output exists and the order has a name. The source is
        // "<workId>.mp3" in the cache directory; the target is the order name plus the output
        // URL's extension in the export directory.
        if (synthInfo != null && FileUtils.exists(synthInfo.cacheOutPutPath)
                && payOrderResult != null && payOrderResult.payOrder != null
                && StringUtils.isNotEmpty(payOrderResult.payOrder.order_name)) {
            FileUtils.copyFile(GlobalConfig.getInstance().getCacheDir(), workId + ".mp3",
                    GlobalConfig.getInstance().getExportDir(), payOrderResult.payOrder.order_name + FileNameUtils.getExtension(synthInfo.outputUrl));
        }
    }

    /**
     * Static, so other screens can show it too. Confirming opens the WeChat site through
     * ACTION_VIEW, and any failure to start that activity is only printed.
     */
    public static void showInstallWeixinPrompt(final Context context, String reason) {
        ConfirmDialog dialog = new ConfirmDialog(context, reason, "", "安装", "取消", false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://weixin.qq.com/"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Handles every cache response, not only errors. Network errors (types 1 and 2) leave the
     * offline record in AppCache; a server reply removes it only when the request succeeded.
     */
    private void onCacheError(BaseResponse work, int errorType) {
        if (errorType == 1) {
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
        } else if (errorType == 2) {
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_timeout);
        } else {
            if (work.requestSuccess()) {
                AppCache.removeOfflineRequest(offlineQueryParm);
            }
        }
    }

    /**
     * Every failure event goes out as "1000003_09" with the request name and current pay-type code
     * as extras. Callers pass result "1" with the server status for server rejections and "2" with
     * an empty status for client or network failures.
     */
    private void reportPayEvent(String req_name, String status, String result, String desc) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("req_name", req_name);
        extra.put("pa_ty", currentPayTypeCode());
        EventTracker.reportErrorWithExtras(activity, "1000003_09", status, result, desc, extra);
    }

    /**
     * Error types 1 and 2 both show the network-exception message. Success needs both a successful
     * request and a paid order in the response.
     */
    private void onCoinsConfirmResult(HttpResponse2 httpResult, int errorType) {
        if (errorType == 1) {
            dismissLoadingDialog();
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(errorString);
            reportPayEvent("pay_order_coins_confirm", "", "2", errorString);
        } else if (errorType == 2) {
            dismissLoadingDialog();
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(errorString);
            reportPayEvent("pay_order_coins_confirm", "", "2", errorString);
        } else {
            Pay_order_coins_confirmResult work = (Pay_order_coins_confirmResult) httpResult;
            if (work.requestSuccess() && work.payOrder != null && work.payOrder.paySuccess()) {
                // On success: cache, close the loading dialog, track "1000003_08", start the video
                // synthesis query service, export the audio, then notify the listener with the
                // works id from the response.
                startCacheTask();
                dismissLoadingDialog();
                EventTracker.reportEventWithParams(activity, "1000003_08", currentPayParams());
                UVoiceService.startQueryVideoSynth(activity);
                exportWorkAudio();

                if (paySelectionListener != null)
                    paySelectionListener.onPaySucceeded(work.payOrder.works_id);
            } else {
                dismissLoadingDialog();
                showToast(work.getMessage());
                reportPayEvent("pay_order_coins_confirm", work.status, "1", work.getMessage());
            }
        }
    }

    private void startWeixinPay(App_weixin_pry_infoResult result) {
        // Skips everything when the activity is gone or the server result is invalid. Return code
        // 0 leads to the install prompt and an event; code 1 shows the waiting dialog for pay type
        // 2; other codes do nothing.
        if (activity != null && result != null && result.isValid()) {
            AppWeiXinPayInfo info = result.appWeiXinPayInfo;
            WeChatPay pay = new WeChatPay();
            int errorCode = pay.pay(activity, info.app_id, info.partner_id, info.prepay_id, info.nonce,
                    info.timestamp, info.package_string, info.signature);
            if (errorCode == 0) {
                showInstallWeixinPrompt(activity, activity.getString(R.string.share_weixin_uninstall));
                reportPayEvent("", "", "2", "未安装微信");
            } else if (errorCode == 1) {
                showPaymentPendingDialog(2);
            }
        }
    }

    /**
     * Confirm retries: true repeats the status query with retryPayType, false restarts the detail
     * query behind a loading dialog. Cancel just closes.
     */
    private void showQueryFailedDialog(final boolean backToPayOrderState) {
        ConfirmDialog dialog = new ConfirmDialog(activity, getString(R.string.query_orderstatus_failed_tips), null, false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (backToPayOrderState) {
                    startPayOrderQuery(retryPayType);
                } else {
                    startDetailQuery();
                    showLoadingDialog(false, -1, 1);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * A successful status query goes straight to the detail query and leaves the loading dialog
     * open for it. Every failure closes the dialog, offers a retry and reports the error.
     */
    private void onPayQueryResult(HttpResponse2 httpResult, int errorType) {
        if (errorType == 1) {
            dismissLoadingDialog();
            showQueryFailedDialog(true);
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            reportPayEvent("pay_order_qry_message", "", "2", errorString);
        } else if (errorType == 2) {
            dismissLoadingDialog();
            showQueryFailedDialog(true);
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            reportPayEvent("pay_order_qry_message", "", "2", errorString);
        } else {
            BaseResponse work = (BaseResponse) httpResult;
            if (work.requestSuccess()) {
                startDetailQuery();
            } else {
                dismissLoadingDialog();
                showQueryFailedDialog(true);
                reportPayEvent("pay_order_qry_message", work.status, "1", work.getMessage());
            }
        }
    }

    //请求支付参数
    private void startPayStatusTask(int payType) {
        // Fetches WeChat pay parameters; the answer comes back through onWeixinInfoResult or
        // onPayTaskFailed. The loading dialog's request code 1 lets onCancel cancel this task.
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            payQueryTask = new PayQueryTask();
            payQueryTask.start(activity, payOrderResult.payOrder.id, payType, 2, this);
            showLoadingDialog(false, -1, 1);
        }
    }

    private void startPayOrderQuery(int payType) {
        // Stored before sending so a failed query can be retried with the same pay type. The query
        // uses the order number, not the order id.
        retryPayType = payType;
        payStatusRequest = new PayOrderQryMessageRequest(this, payOrderResult.payOrder.order_no, payType, 2);
        payStatusRequest.send(activity);
        showLoadingDialog(false, -1, 1);
    }

    //显示等待支付结果的确认框。
    private void showPaymentPendingDialog(final int payType) {
        // Kept in a field so the WeChat result broadcast can close it; "已完成支付" starts the status
        // query and "未完成" only closes the dialog.
        payResultDialog = new ConfirmDialog(activity, "系统正在耐心等待您的支付结果...", null, "已完成支付", "未完成", false);
        payResultDialog.setListener(new ConfirmDialog.ConfirmListener() {
            public void onConfirm() {
                startPayOrderQuery(payType);
            }

            public void onCancel() {
            }
        });
        payResultDialog.show();
    }

    private void bindSpeakerInfo() {
        // Only the first speaker is shown, e.g. total_words 120 gives "朗读120字". The label appears
        // only when the price list reports free and a label was passed in.
        if (payOrderResult.payOrderSpeakers != null && payOrderResult.speakersSize() > 0) {
            PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
            anchorNameView.setText(speaker.speaker_name);
            wordsCountView.setText(String.format("朗读%s字", speaker.total_words));
            if (StringUtils.isNotEmpty(speaker.speaker_poster)) {
                ImageLoader.load(anchorAvatar, speaker.speaker_poster);
            }
            if (speakerPriceList != null && speakerPriceList.free()
                    && speakerLabel != null) {
                labelView.setVisibility(View.VISIBLE);
                VirtualAnchorAdapter.bindLabel(new GradientBackgroundFactory(activity), speakerLabel, labelView);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshPayChannels() {

        // Chooses a default channel. When the coin discount's amount exceeds priceCents (e.g.
        // "500" against 300), the default is WeChat, or Alipay if WeChat is off, at list index 1
        // with recharge enabled. Otherwise it is coins at index 0 with recharge disabled.
        if (isShengbiEnough()) {
            if (isWxPayEnabled(activity)) {
                selectedChannel = findChannel("3");
            } else {
                selectedChannel = findChannel("2");
            }

            // Index 1 is WeChat when enabled and Alipay otherwise, matching the channel order
            // built in createContentView.
            payAdapter.setRechargeEnabled(true);
            payAdapter.setSelectedIndex(1);
        } else {
            selectedChannel = findChannel("1");
            payAdapter.setRechargeEnabled(false);
            payAdapter.setSelectedIndex(0);
        }
        // A free order overrides the above: coins, fixed selection, index 0 and recharge off.
        if (payOrderResult != null && payOrderResult.free()) {
            selectedChannel = findChannel("1");
            payAdapter.setRechargeEnabled(false);
            payAdapter.setFixedSelection(true);
            payAdapter.setSelectedIndex(0);
            payAdapter.notifyDataSetChanged();
        }
        refreshConfirmButton();
    }

    public static boolean isWxPayEnabled(Context context) {
        // WeChat pay is switched on by the support_wx_pay string resource being exactly "1".
        String supportWxPay = context.getString(R.string.support_wx_pay);
        return "1".equals(supportWxPay);
    }

    /**
     * True only when the order has a coin discount whose pay_amount, read as a double, is strictly
     * greater than UserManager's priceCents; with no order or no coin discount it is false.
     */
    private boolean isShengbiEnough() {
        if (payOrderResult != null) {
            int priceCents = UserManager.getInstance().priceCents;
            final PayDiscount shengbiDiscount = payOrderResult.getShengbiDiscount();
            if (shengbiDiscount != null && NumberUtils.toDouble(shengbiDiscount.pay_amount) > priceCents) {
                return true;
            }
        }
        return false;
    }

    private PayOption findChannel(String type) {
        // Returns the first channel of that type or null, e.g. "3" when WeChat was never added.
        for (PayOption option : payChannels) {
            if (option != null && type.equals(option.type)) {
                return option;
            }
        }
        return null;
    }

    //注册接收微信支付返回状态广播。
    private void registerPayReceiver() {
        // The three actions equal the names onResume assigns to WeChatPay's result fields. The
        // null check keeps repeat calls from registering twice; the receiver lives from onCreate
        // until onDestroy.
        if (payResultReceiver == null) {
            payResultReceiver = new PayResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("consume_wxpay0");
            filter.addAction("consume_wxpay-1");
            filter.addAction("consume_wxpay-2");
            LocalBroadcastManager.getInstance(activity).registerReceiver(payResultReceiver, filter);
        }
    }

    //描述：取消注册
    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }
    /**
     * The click event "1000002_01" is tracked whether payment starts now or only after local
     * synthesis completes.
     */
    private void onConfirmClicked() {
        if (startLocalSynth()) {
            executePaymentChannel();
        }
        EventTracker.reportEventWithParams(activity, "1000002_01", currentPayParams());
    }

    /**
     * Coins pay a free order with no request: success is tracked, cached, exported and reported at
     * once. A paid order goes through the coin-confirm request. Unknown types do nothing.
     */
    private void executePaymentChannel() {
        if (selectedChannel != null) {
            switch (selectedChannel.type) {
                case "1":
                    if (payOrderResult.free()) {
                        EventTracker.reportEventWithParams(activity, "1000003_08", currentPayParams());
                        startCacheTask();
                        exportWorkAudio();

                        if (paySelectionListener != null)
                            paySelectionListener.onPaySucceeded(payOrderResult.payOrder.works_id);
                    } else {
                        startCoinsConfirm();
                    }
                    break;
                case "2":
                    startAlipay();
                    break;
                case "3":
                    startPayStatusTask(2);
                    break;
            }
        }
    }

    /**
     * Casts the host activity to PayOrderActivity, so the fragment must be hosted there. Speaker
     * keys come from the first speaker only.
     */
    private HashMap<String, String> currentPayParams() {
        HashMap<String, String> extras = new HashMap<>();
        if (activity != null) {
            PayOrderActivity payOrderActivity = (PayOrderActivity) activity;
            extras.put("pa_ty", currentPayTypeCode());
            extras.put("au_c_id", payOrderActivity.sampleId);
            extras.put("au_c_n", payOrderActivity.sampleName);
            if (payOrderActivity.prog != null) {
                extras.put("au_tp_id", payOrderActivity.prog.prog_id);
                extras.put("au_tp_n", payOrderActivity.prog.getProg_name());
            }
            extras.put("has_pre_login", payOrderActivity.preLogin);
            if (payOrderResult.payOrderSpeakers != null && payOrderResult.speakersSize() > 0) {
                PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
                extras.put("sp_id", speaker.speaker_id);
                extras.put("sp_n", speaker.speaker_name);
            }
            extras.put("sour", String.valueOf(payOrderActivity.fromType));
        }
        return extras;
    }

    /**
     * Maps channel type to the tracking code: coins "1"→"1", Alipay "2"→"3", WeChat "3"→"2"; with
     * no channel it is "0".
     */
    private String currentPayTypeCode() {
        String payType = "0";
        if (selectedChannel != null) {
            switch (selectedChannel.type) {
                case "1":
                    payType = "1";
                    break;
                case "2":
                    payType = "3";
                    break;
                case "3":
                    payType = "2";
                    break;
            }
        }
        return payType;
    }

    private void startCoinsConfirm() {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            coinsConfirmRequest = new PayOrderCoinsConfirmRequest(this, payOrderResult.payOrder.id);
            coinsConfirmRequest.send(activity);
            // Request code 2 on the loading dialog makes onCancel cancel this request.
            showLoadingDialog(false, -1, 2);
        }
    }

    private void cancelCoinsConfirm() {
        if (coinsConfirmRequest != null) {
            coinsConfirmRequest.cancel();
            coinsConfirmRequest = null;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Speaker info is bound before the list is built; the list order is coins, optional
        // WeChat, then Alipay, each carrying its discount from the order.
        View content = inflater.inflate(R.layout.payorder_platform_layout, null);
        payList = (ListView) content.findViewById(R.id.payplatform_list);
        confirmButton = (TextView) content.findViewById(R.id.pay_confirmbtn);
        confirmButton.setOnClickListener(this);

        anchorAvatar = (SimpleDraweeView) content.findViewById(R.id.anchor_header);
        anchorNameView = (TextView) content.findViewById(R.id.anchor_name);
        wordsCountView = (TextView) content.findViewById(R.id.wordsnumber);
        labelView = (TextView) content.findViewById(R.id.label);
        bindSpeakerInfo();

        payChannels = new ArrayList<>();
        payChannels.add(new PayOption("1", getString(R.string.pay_shengbi),
                R.drawable.shengbi_pay, payOrderResult != null ? payOrderResult.getShengbiDiscount() : null));
        if (isWxPayEnabled(activity)) {
            payChannels.add(new PayOption("3", getString(R.string.pay_weixin),
                    R.drawable.pay_order_wexin, payOrderResult != null ? payOrderResult.getWxDiscount() : null));
        }
        payChannels.add(new PayOption("2", getString(R.string.pay_alipay),
                R.drawable.pay_order_alipay, payOrderResult != null ? payOrderResult.getAlipayDiscount() : null));

        payAdapter = new PayPlatformAdapter(activity, payChannels, this);
        payList.setAdapter(payAdapter);
        payList.setOnItemClickListener(this);
        // Runs after the adapter is set, because refreshPayChannels updates the adapter's
        // selection and recharge state.
        refreshPayChannels();
        return content;
    }

    /**
     * The ExportTask progress and status callbacks are not used by the detail query flow.
     */
    @Override
    public void onProgress(int weChatCode, int progress, ExportTask task) {
    }

    @Override
    public void onStatusChanged(int total, long time, ExportTask task) {
    }

    @Override
    public void onPayTaskFailed(int reason, String req_name, BaseResponse result, String desc) {
        dismissLoadingDialog();
        showToast(desc);
        if (reason == 0) {
            reportPayEvent(req_name, result.status, "1", desc);
        } else {
            reportPayEvent(req_name, "", "2", desc);
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Posted from onClick two seconds after an accepted click, unlocking the confirm
            // button.
            case 100012:
                submitLocked = false;
                break;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 httpResult, int errorType) {
        // Responses are routed by comparing the sending request with the current fields; a
        // response from a replaced or cancelled request matches nothing and is dropped.
        if (httpResult.getHttpRequest() == coinsConfirmRequest) {
            onCoinsConfirmResult(httpResult, errorType);
        } else if (httpResult.getHttpRequest() == payStatusRequest) {
            onPayQueryResult(httpResult, errorType);
        } else if (httpResult.getHttpRequest() == cacheTask) {
            onCacheError((BaseResponse) httpResult, errorType);
        }
    }

    //订单详情查询失败。
    @Override
    public void onFailure(BaseResponse result, ExportTask task) {
        // A null result is reported with the timeout message; a non-null one with the server
        // status and message.
        if (task == detailQuery) {
            dismissLoadingDialog();
            cancelDetailQuery();
            showQueryFailedDialog(false);
            if (result != null) {
                reportPayEvent("pay_order_detail", result.status, "1", result.getMessage());
            } else {
                String errorString = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                reportPayEvent("pay_order_detail", "", "2", errorString);
            }
        }
    }

    public void setPaySelectionListener(PaySelectionListener l) {
        paySelectionListener = l;
    }

    //订单详情查询出错。
    @Override
    public void onTimeout(ExportTask task) {
        // Same recovery as onFailure: close the loading dialog, drop the task, offer a retry of
        // the detail query.
        if (task == detailQuery) {
            dismissLoadingDialog();
            cancelDetailQuery();
            showQueryFailedDialog(false);
            String errorString = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            reportPayEvent("pay_order_detail", "", "2", errorString);
        }
    }

    @Override
    public void onWeixinInfoResult(App_weixin_pry_infoResult result) {
        dismissLoadingDialog();
        cancelPayQuery();
        startWeixinPay(result);
    }

    @Override
    public void onSuccess(BaseResponse result, ExportTask task) {
        // The result is cast to the detail result to read the works id handed to the listener.
        if (task == detailQuery) {
            cancelDetailQuery();
            startCacheTask();
            dismissLoadingDialog();
            EventTracker.reportEventWithParams(activity, "1000003_08", currentPayParams());
            exportWorkAudio();
            if (paySelectionListener != null)
                paySelectionListener.onPaySucceeded(((Pay_order_detailResult) result).payOrder.works_id);
        }
    }

    @Override
    public void onStage(int stage) {
        // Every stage callback is treated as a synthesis error here: it shows the error toast and
        // closes the progress dialog on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.works_synth_error);
                    dismissSynthProgress();
                }
            });
        }
    }

    //更新合成进度。
    @Override
    public void onProgress(final int progress) {
        // Posted to the UI thread; the null check covers a dialog already dismissed or abandoned
        // by the user.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onComplete() {
        dismissSynthProgress();
        executePaymentChannel();
    }

    public SynthInfo getSynthInfo() {
        return synthInfo;
    }

    @Override
    public void onRechargeClick() {
        // Request code 0 is the one onActivityResult checks to refresh the channels after
        // recharging.
        Intent rechargeIntent = new Intent(activity, RechargeActivity.class);
        rechargeIntent.putExtra("forconsumption", true);
        startWithAnim(rechargeIntent, 0, R.anim.push_left_in, R.anim.push_right_out);
        EventTracker.reportEvent(activity, "pay_recharge");
    }

    //充值之后回到这里来。
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-runs the default-channel choice so the coin comparison uses the current priceCents.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshPayChannels();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Assumes the cancelled dialog is a LoadingDialog: code 1 cancels the WeChat parameter
        // task, code 2 the coin-confirm request.
        LoadingDialog reqDialog = (LoadingDialog) dialog;
        switch (reqDialog.getRequestCode()) {
            case 1:
                cancelPayQuery();
                break;
            case 2:
                cancelCoinsConfirm();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks while locked are ignored, so a double tap cannot start two payments within two
        // seconds.
        if (v == confirmButton && !submitLocked) {
            payConfirmed = true;
            submitLocked = true;
            handler.sendEmptyMessageDelayed(100012, 2 * 1000);
            onConfirmClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            // The argument keys must match the caller's bundle; fields stay null when arguments
            // are missing.
            payOrderResult = (Pay_order_genResult) arg.getSerializable("payorder");
            speakerLabel = (Label) arg.getSerializable("speakerlabel");
            speakerPriceList = (Speaker_price_listResult) arg.getSerializable("price");
            synthInfo = (SynthInfo) arg.getSerializable("synthinfo");
            workId = arg.getString("workid");
        }
        // Registered here rather than in onResume so WeChat results still arrive while the WeChat
        // app is in front.
        registerPayReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the coin row is ignored while the coin amount exceeds priceCents, and every tap
        // is ignored on a free order.
        if (payChannels != null && position >= 0 && position < payChannels.size()) {
            PayOption lastChannel = payChannels.get(position);
            if ("1".equals(lastChannel.type) && isShengbiEnough()) {
                return;
            }
            if (payOrderResult != null && payOrderResult.free()) {
                return;
            }
            selectedChannel = lastChannel;
            payAdapter.setSelectedIndex(position);
            refreshConfirmButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Points WeChatPay's static result names at the three actions this fragment's receiver
        // listens for.
        WeChatPay.RESULT_SUCCESS = "consume_wxpay0";
        WeChatPay.RESULT_FAIL = "consume_wxpay-1";
        WeChatPay.RESULT_CANCEL = "consume_wxpay-2";
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success closes the waiting dialog and queries the order status with pay type 2;
            // failure and cancellation close it, show a toast and report an event.
            if (intent != null) {
                String action = intent.getAction();
                if ("consume_wxpay0".equals(action)) {
                    dismissPayDialog();
                    startPayOrderQuery(2);
                } else if ("consume_wxpay-1".equals(action)) {
                    dismissPayDialog();
                    showToast(R.string.pay_error);
                    reportPayEvent("", "", "2", "微信SDK返回支付错误");
                } else if ("consume_wxpay-2".equals(action)) {
                    dismissPayDialog();
                    showToast(R.string.pay_cancel);
                    reportPayEvent("", "", "2", "用户取消支付");
                }
            }
        }
    }
}
