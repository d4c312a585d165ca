/*
 * Shows a video template's detail page: its preview video, price and usage header, and a list of
 * editable text and image materials, then drives the flow that turns the edited template into a
 * work. On delayed init a cached template detail is read and posted to the UI handler, which fills
 * the page and then refreshes it from the network; each HTTP reply is routed back by comparing its
 * request object with the request fields. Image rows are picked or cropped through PhotoPicker,
 * and text rows are synthesized and played on the player service, whose broadcasts a local
 * receiver turns into row refreshes. The create button normalizes texts, checks edits and login,
 * uploads images, loads prices, and then either submits directly or opens VideoCreateActivity.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.network.http.HttpResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageZoomHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.FileAudioSource;
import com.iflytek.musicplayer.LyricLine;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.ImageMaterialUploader;
import com.iflytek.uvoice.helper.PhotoPicker;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.StreamAudioPlayer;
import com.iflytek.uvoice.http.request.PriceListRequest;
import com.iflytek.uvoice.http.request.TemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.SynthConfigRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class VideoDetailFragment extends com.iflytek.uvoice.res.VideoPlayPage implements
        HttpResponseListener, VideoCreateAdapter.MaterialActionListener,
        VideoWorksSubmitter.SubmitCallback, ImageMaterialUploader.UploadListener,
        PhotoPicker.CropCallback {

    /**
     * Parent layout that receives the full-screen zoom image view the first time a material is
     * clicked.
     */
    private RelativeLayout container;

    private TextView createButton;
    private LinearLayoutManager layoutManager;

    /**
     * Starts as the template passed in, and is replaced by the cached or freshly fetched detail
     * template once either arrives.
     */
    private VideoTemplate template;
    private Prog prog;

    private VideoCreateAdapter adapter;

    /**
     * Held so onHttpResult can match the reply by identity and so the request can be cancelled;
     * null when no detail request is pending.
     */
    private TemplateDetailRequest templateRequest;
    private Video_template_detailResult templateDetail;

    private ImageZoomHelper imageZoomHelper;
    private App_cfg_synth_serverResult synthServerConfig;
    /**
     * Set on every resume and used by onCreateClick to report how many seconds the user stayed
     * before tapping create.
     */
    private long startTime;

    /**
     * Login state captured when create is tapped, before any login screen, and passed on to
     * analytics and VideoCreateActivity.
     */
    private boolean preLogin;
    private SynthConfigRequest synthRequest;
    private PriceListRequest priceRequest;
    private SynthInfo synthInfo;
    /**
     * Uploader for the template's image materials; kept so that cancelling the SUBMIT_WORKS dialog
     * can stop the upload.
     */
    private ImageMaterialUploader purchaseChecker;
    /**
     * Price list kept after a successful reply so later create taps skip the price request.
     */
    private Video_price_listResult priceResult;

    private PhotoPicker imageHelper;
    private ImageMaterial currentImage;
    /**
     * Adapter position, before header offset, of the row last acted on; -1 means none, and
     * refreshItem ignores it.
     */
    private int currentIndex = -1;
    /**
     * Row that was playing before the latest text tap, redrawn so it loses its playing state.
     */
    private int previousIndex = -1;
    /**
     * When false, requestTemplateDetail sends no network request and the page relies on the cached
     * detail only.
     */
    private boolean autoLoad = true;
    private View lineView;
    private XRecyclerView recyclerView;
    private SimpleDraweeView zoomImageView;
    private PlayerStateReceiver receiver;
    /**
     * Item this page last handed to the player service; the receiver compares it with the
     * service's current item to tell whether a broadcast concerns this page.
     */
    private PlayableItem currentPlayable;
    /**
     * Final cache file of the text being streamed; tempPath is the same name plus ".tmp", written
     * during streaming and renamed on stream end.
     */
    private String finalPath;
    private String tempPath;

    public VideoDetailFragment(Context context, Application application, AnimationActivity activity, Prog prog,
            VideoTemplate template, RelativeLayout container, boolean autoLoad) {
        super(context, application, activity);
        this.prog = prog;
        this.template = template;
        this.container = container;
        this.autoLoad = autoLoad;
    }

    @Override
    protected View createView() {
        // Inflated with the application instance rather than the activity, and with no parent, so
        // the page controls how the returned view is attached.
        LayoutInflater inflate = LayoutInflater.from(UVoiceApplication.getInstance());
        View vw = inflate.inflate(R.layout.videodetail_layout, null);
        initViews(inflate, vw);

        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        // Reports the page-shown event with the program and template identifiers from
        // addCommonParams.
        EventTracker.reportEventWithParams(context, "0603000_06", params);

        return vw;
    }

    @Override
    public void onAllUploaded()
    {
        // All images are uploaded; with prices already known the SUBMIT_WORKS dialog is closed and
        // creation continues, otherwise prices are fetched without a second dialog and
        // onPriceResult's dismissDialog closes the open one.
        if (priceResult != null && priceResult.size() > 0)
        {
            dismissDialog();
            goToCreate();
        }
        else
        {
            requestPrice(false);
        }
    }

    public void applyOrientation(Configuration newConfig, View headerView) {
        // Landscape is full-screen video, so the header and the create button are hidden; the
        // parent then applies its own orientation handling.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerView.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
        }

        super.applyOrientation(newConfig);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the picker first, since pick and crop results come back
        // through this same callback.
        if (imageHelper != null) {
            imageHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 1 is the login screen started by checkLoginAndCreate; a successful login
        // resumes the create flow where it stopped.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                checkLoginAndCreate();
            }
        }
    }

    private void initViews(LayoutInflater inflater, View view) {
        createButton = (TextView)view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        lineView = view.findViewById(R.id.line);

        recyclerView = (XRecyclerView) view.findViewById(R.id.listview);
        // The activity is used for the layout manager even though the views were inflated with the
        // application instance.
        layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.c();

        recyclerView.a(inflateView(inflater));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineView.getLayoutParams();
        // Places the divider a third of the screen width plus an 11-unit offset from
        // DensityUtils.dip2px in from the left; on a 1080-pixel-wide screen the first part is 360
        // pixels.
        lp.leftMargin = ScreenUtils.getScreenWidth(context) / 3 + DensityUtils.dip2px(11.0F, context);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDelayedInit() {
        // The cached detail is read inside AppCache.post and the result is handed back as
        // MSG_TEMPLATE_LOAD_DONE, so all view updates happen in onTimerMessage.
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                templateDetail = AppCache.getVideoTemplateDetail(template.id);
                uiHandler.obtainMessage(MSG_TEMPLATE_LOAD_DONE).sendToTarget();
            }
        });
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Despite its name this call unregisters the player receiver registered in markActive.
        registerScreenReceiver();
    }

    @Override
    protected void onTimerMessage(Message msg) {
        super.onTimerMessage(msg);

        switch (msg.what) {
        case MSG_TEMPLATE_LOAD_DONE:
            // A cached detail replaces the passed-in template and refreshes the activity title,
            // assumed to be a BaseTitleActivity.
            if (templateDetail != null && templateDetail.template != null) {
                template = templateDetail.template;
                ((BaseTitleActivity) activity).refreshTitle();
            }
            if (template != null) {
                showMaterials(template.materials);
                releaseAll();
            }
            // If the template already has a video URL the video plays at once and the fresh detail
            // loads silently; otherwise a loading dialog covers the request.
            if (unregisterScreenReceiver()) {
                playUrl(template.video_url);
                requestTemplateDetail(false);
            } else {
                requestTemplateDetail(true);
            }
            break;
        // Posted 100 ms after a fresh detail is saved, so the material list is rebuilt after the
        // header and video have been updated.
        case MSG_LOAD_MATERIALS:
            if (template != null) {
                showMaterials(template.materials);
            }
            break;

        default:
            break;
        }
    }

    private void requestTemplateDetail(boolean showDialog) {
        // Does nothing when autoLoad is false or no template is known; any earlier detail request
        // is cancelled first so only one reply can match templateRequest.
        if (template != null && autoLoad) {
            startPlayback();
            templateRequest = new TemplateDetailRequest(this, template.id);
            templateRequest.startRequest(context);
            if (showDialog) {
                showLoadingDialog(-1, true,
                        LOAD_TEMPLATE_DETAIL);
            }
        }
    }

    /**
     * Despite its name this only cancels and forgets the pending template detail request; it is
     * also used when the user cancels the detail loading dialog.
     */
    private void startPlayback() {
        if (templateRequest != null) {
            templateRequest.cancel();
            templateRequest = null;
        }
    }

    private void requestPrice(boolean showDialog) {
        if (template != null) {
            // Cancels any earlier price request so the replaced one can no longer match
            // priceRequest in onHttpResult.
            cancelPriceRequest();
            priceRequest = new PriceListRequest(this, template.id);
            priceRequest.startRequest(context);

            if (showDialog) {
                showLoadingDialog(-1, true,
                        LOAD_PRICE_LIST);
            }
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 result, int exception) {
        // Replies are routed by request identity; a reply whose request is no longer held in one
        // of the three fields matches no branch and is ignored.
        if (result != null) {
            if (result.getHttpRequest() == templateRequest) {
                onTemplateDetailResult(result, exception);
            } else if (result.getHttpRequest() == synthRequest) {
                onSynthServerResult(result, exception);
            } else if (result.getHttpRequest() == priceRequest) {
                Video_price_listResult vresult = (Video_price_listResult) result;
                onPriceResult(vresult, exception);
            }
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int buttonType) {
        super.onTimeout(dialog, buttonType);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The request code set by showLoadingDialog identifies which pending work the user
        // abandoned; codes without a case here, such as LOAD_SYNTH_SERVER and ORDER_GEN, cancel
        // nothing.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        switch (loadingDialog.getRequestCode()) {
        case LOAD_TEMPLATE_DETAIL:
            startPlayback();
            break;
        case SUBMIT_WORKS:
            // Cancelling while submitting stops the image upload and any price request started
            // after it, so neither callback can continue the create flow.
            if (purchaseChecker != null)
            {
                purchaseChecker.cancelUpload();
                purchaseChecker = null;
            }
            cancelPriceRequest();
            break;
        case LOAD_PRICE_LIST:
            cancelPriceRequest();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == createButton) {
            onCreateClick();
        }
    }

    @Override
    public void onVideoPlay() {
        super.onVideoPlay();

        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        EventTracker.reportEventWithParams(context, "0603001_03", params);
    }

    @Override
    public void onFailed() {
        // Submission failed: the ORDER_GEN dialog is closed and the failure is reported with the
        // has_pre_login flag added to the common params.
        dismissDialog();
        EventTracker.reportEventWithParams(context, "0604004_04", onScreenOn());
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();

        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        EventTracker.reportEventWithParams(context, "0603001_04", params);
    }

    @Override
    public void onShareClicked() {
        if (template != null) {
            new ShareDialog(context, template.thumb_url, template.name,
                    template.description, template.id, template.video_url,
                    6, 6).show();

            HashMap<String, String> params = new HashMap<String, String>();
            addCommonParams(params);
            EventTracker.reportEventWithParams(context, "0603002_01", params);
        }
    }

    private void onTemplateDetailResult(HttpResponse result, int exception) {
        dismissDialog();
        // Codes 1 and 2 are the network-error and timeout cases; either message is shown only when
        // no video URL is known yet, so a page already playing a cached video stays quiet.
        if (exception == 1) {
            if (!unregisterScreenReceiver()) {
                notifyActivity(R.string.network_exception_retry_later);
            }
        } else if (exception == 2) {
            if (!unregisterScreenReceiver()) {
                notifyActivity(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult pr = (Video_template_detailResult) result;
            // On success the new template replaces the old one, the title, video and header are
            // refreshed, and the detail is cached for the next visit before materials are redrawn.
            if (pr.requestSuccess()) {
                if (pr.template != null) {
                    templateDetail = pr;
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                    playUrl(template.video_url);
                    releaseAll();
                    AppCache.saveVideoTemplateDetail(templateDetail,
                            template.id);
                    uiHandler.sendEmptyMessageDelayed(MSG_LOAD_MATERIALS, 100);
                }
            } else {
                if (!unregisterScreenReceiver()) {
                    notifyActivityMessage(pr.getMessage());
                }
            }
        }
    }

    /**
     * Folds materials that share a non-empty source so one row stands for each pair; the removed
     * item goes into template.mSameMaterials. The list passed in is edited in place, so
     * template.materials itself shrinks.
     */
    private void showMaterials(List<Material> mlist) {
        if (mlist != null && !mlist.isEmpty()) {
            int size = 0;
            Material text = null;
            // Cleared on every call so re-running on a refreshed list does not keep stale entries.
            if (template.mSameMaterials != null) {
                template.mSameMaterials.clear();
            }
            for (int i = 0; i < mlist.size(); ++i) {
                Material image = mlist.get(i);
                if (StringUtils.isNotEmpty(image.source)) {
                    // Only the first later match is taken, because of the break below. Example:
                    // [A(type 3, source s), B(source s)] keeps A and moves B aside; if A is not
                    // type 3, A is moved aside and i is stepped back so the item now at i, B, is
                    // checked next.
                    for (int j = i + 1; j < mlist.size(); ++j) {
                        size = j;
                        text = mlist.get(size);
                        if (image.source.equals(text.source)) {
                            if (template.mSameMaterials == null) {
                                template.mSameMaterials = new ArrayList<Material>();
                            }
                            if (image.type == 3) {
                                template.mSameMaterials.add(text);
                                mlist.remove(text);
                            } else {
                                template.mSameMaterials.add(image);
                                mlist.remove(image);
                                i--;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The adapter is created once and reused; later calls only swap in the new list.
        if (adapter == null) {
            adapter = new VideoCreateAdapter(context, mlist, this, false);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMaterials(mlist);
        }
    }

    /**
     * Cleans each edited text before creation: both the text to speak and the replaceable text are
     * run through normalizeText, and the row is redrawn when the replaceable text changed.
     */
    private void normalizeTexts(List<Material> mlist) {
        if (mlist != null && !mlist.isEmpty()) {
            int size = mlist.size();
            for (int i = 0; i < size; ++i) {
                Material material = mlist.get(i);
                if (material != null && material instanceof TextMaterial
                        && StringUtils.isNotEmpty(((TextMaterial) material).destinate)) {
                    TextMaterial text = (TextMaterial) material;
                    text.destinate = normalizeText(text.destinate);
                    String temp = text.mDesReplaceable;
                    text.mDesReplaceable = normalizeText(text.mDesReplaceable);
                    // When nothing usable remains, destinate is cleared so onTextClick falls back
                    // to the original text.
                    if (StringUtils.isBlank(text.mDesReplaceable)) {
                        text.destinate = null;
                    }
                    if (temp != null && !temp.equals(text.mDesReplaceable)) {
                        refreshItem(i);
                    }
                }
            }
        }
    }

    private void releaseAll() {
        if (template != null) {
            // The pre-discount price is shown only when it differs from the current price; the
            // usage count is formatted with NumberFormatUtils into the Chinese label.
            if (StringUtils.isNotEmpty(template.price_desc)) {
                priceView.setText(template.price_desc);
                if (!template.price_desc.equals(template.price_desc_prediscount)) {
                    originalPriceView.setText(template.price_desc_prediscount);
                }
            }
            useTimesView.setText(String.format("%s次 使用",
                    NumberFormatUtils.format(template.used_times)));
            // Without materials there is nothing to edit, so the create button and divider are
            // hidden; a null template hides them as well.
            if (template.materialsSize() > 0) {
                createButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
            displayCover(template.thumb_url);
        } else {
            createButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getLoadingText() {
        return (template != null) ? template.name : "";
    }

    @Override
    public void onCropped(Bitmap bitmap, String path, String cropUri) {
        // Stores both the picked source path and the cropped result path, so a later edit can
        // recrop from the source; replaced_img is cleared as in onImageDelete.
        if (currentImage != null) {
            currentImage.mSrcImgPath = path;
            currentImage.mDesImgPath = cropUri;
            currentImage.replaced_img = null;
            if (adapter != null) {
                refreshItem(currentIndex);
            }
        }
    }

    @Override
    public void onImageReplace(ImageMaterial image, int index) {
        if (image != null) {
            currentImage = image;
            currentIndex = index;
            // A new picker is made for each request and kept in imageHelper so onActivityResult2
            // can forward its result; the crop callback comes back to onCropped.
            imageHelper = new PhotoPicker(this);
            imageHelper.startPick(activity, image.width, image.height,
                    getMaterialPath(image));
        }
    }

    private String getMaterialPath(Material image) {
        // The current time is mixed into the hash, so picking or cropping the same material twice
        // gives two different file names and the earlier file is not overwritten.
        return GlobalConfig.getInstance().getImageDir()
                + HashUtil.hash(image.source + image.edit_ref
                        + System.currentTimeMillis()) + ".jpg";
    }

    @Override
    public void onImageEdit(ImageMaterial image, int index) {
        // Only a material that already has a cropped image can be edited; the crop starts again
        // from the stored source image path.
        if (image != null && StringUtils.isNotEmpty(image.mDesImgPath)) {
            currentImage = image;
            currentIndex = index;
            imageHelper = new PhotoPicker(this);
            imageHelper.startCrop(activity, image.width, image.height,
                    image.mSrcImgPath, getMaterialPath(image));
        }
    }

    @Override
    public void onImageDelete(ImageMaterial image, int index) {
        // Clearing the cropped path and replaced_img returns the row to its template image;
        // nothing happens for a material that was never replaced.
        if (image != null && StringUtils.isNotEmpty(image.mDesImgPath)) {
            image.mDesImgPath = null;
            image.replaced_img = null;

            if (adapter != null) {
                refreshItem(index);
            }
        }
    }

    /**
     * Message codes handled in onTimerMessage; the small codes below are loading-dialog request
     * codes that onCancel switches on.
     */
    private static final int MSG_TEMPLATE_LOAD_DONE = 1501;
    private static final int MSG_LOAD_MATERIALS = 1502;
    private static final int LOAD_TEMPLATE_DETAIL = 1;
    private static final int LOAD_SYNTH_SERVER = 2;
    private static final int SUBMIT_WORKS = 3;
    private static final int LOAD_PRICE_LIST = 4;
    private static final int ORDER_GEN = 5;

    /**
     * Listens to local player broadcasts and keeps the adapter's playing row in step with the
     * player service.
     */
    private class PlayerStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            PlayerService service = PlayerHelper.getPlayerService();
            if (action != null && service != null) {
                PlayableItem playable = service.getCurrentItem();
                // Any broadcast while the service plays something other than this page's item
                // clears the adapter's player and redraws the current row.
                if (currentPlayable == null || playable == null
                        || playable != currentPlayable) {
                    adjustSurfaceSize();
                } else if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    String ps = intent.getStringExtra("playstate");
                    // The play state arrives as its enum constant name and is turned back into
                    // PlayState; only PLAYING triggers a redraw of the current row.
                    PlayState state = Enum.valueOf(PlayState.class, ps);
                    if (state == null) {
                        adjustSurfaceSize();
                    } else {
                        switch (state) {
                        case PLAYING:
                            refreshPlayingItem();
                            break;
                        default:
                            break;
                        }
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    adjustSurfaceSize();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.woting.phone".equals(action)) {

                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // The stream finished: move the temp cache file to its final name
                    if (finalPath != null && tempPath != null) {
                        // The old final file is deleted before renaming because File.renameTo
                        // behaves differently across platforms when the target exists; after this,
                        // playSynth finds the file and plays it from disk.
                        File toDelete = new File(finalPath);
                        if (toDelete.exists()) {
                            toDelete.delete();
                        }
                        File toRename = new File(tempPath);
                        if (toRename.exists()) {
                            toRename.renameTo(toDelete);
                        }
                        // Both paths are cleared so a repeated end broadcast does not move files
                        // again.
                        finalPath = null;
                        tempPath = null;
                    }
                }
            }
        }
    }

    private void adjustSurfaceSize() {
        if (adapter != null) {
            // Passing null removes the playing item from the adapter, so the current row is drawn
            // as not playing.
            adapter.setPlayer((PlayableItem) null);
            refreshItem(currentIndex);
        }
    }

    private void refreshPlayingItem() {
        if (adapter != null) {
            refreshItem(currentIndex);
        }
    }

    private void onPlaybackError() {
        if (adapter != null) {
            adapter.setPlayer((PlayableItem) null);
            refreshItem(currentIndex);
        }
        // The adapter is reset as in adjustSurfaceSize before the error toast.
        ToastUtils.show(context, context.getString(R.string.playback_error));
    }

    @Override
    protected boolean onBackPressed() {
        boolean result = true;
        // A back press first closes an open image zoom and is consumed by it.
        if (getSdkVersion()) {
            result = true;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            addCommonParams(params);
            EventTracker.reportEventWithParams(context, "0603004_01", params);

            // With edited materials the user must confirm leaving; showing the dialog consumes the
            // press, and only onConfirm finishes the activity and pauses playback.
            if (template != null && LocalVideoDetailPage.countModifiedMaterials(template.materials) > 0) {
                final ConfirmDialog dialog = new ConfirmDialog(context,
                        "确定退出编辑？", "", "确认", "暂不退出", false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        addCommonParams(params);
                        EventTracker.reportEventWithParams(context,
                                "0603005_01", params);
                        activity.finish();
                        pausePlayerService();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            } else {
                result = super.onBackPressed();
            }
        }

        return result;
    }

    private void onCreateClick() {
        // Texts are normalized first so the count below sees the cleaned values.
        normalizeTexts(template.materials);
        int count = LocalVideoDetailPage.countModifiedMaterials(template.materials);
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        // Seconds since the last resume, by integer division; for example 95,400 ms is reported as
        // "95".
        params.put("dur",
                String.valueOf((System.currentTimeMillis() - startTime) / 1000));
        EventTracker.reportEventWithParams(context, "0603003_01", params);
        preLogin = UserManager.getInstance().isLoggedIn();
        int restMetrials = (template != null) ? template.materialsSize() : 0;
        // Example with three materials: none edited gives a tip, one or two edited ask for
        // confirmation, three edited proceed. With no materials at all, 0 < 0 is false and
        // creation proceeds.
        if (count <= 0 && restMetrials > 0) {
            notifyActivity(R.string.video_create_nomodify);
        } else if (count < restMetrials) {
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    context.getString(R.string.video_create_addparam),
                    "", true);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    checkLoginAndCreate();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            checkLoginAndCreate();
        }
    }

    /**
     * Each path ends in goToCreate eventually: through login and onActivityResult2, through the
     * upload and onAllUploaded, or through the price request and onPriceResult.
     */
    private void checkLoginAndCreate() {
        if (template != null) {
            if (!UserManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("fromtype", 6);
                // Request code 1 is what onActivityResult2 checks to resume creation after login.
                activity.startWithAnim(intent, 1,
                        R.anim.push_left_in, R.anim.push_right_out);
            } else {
                purchaseChecker = new ImageMaterialUploader(template, this);
                // A true result means images are uploading and onAllUploaded or onUploadFailed
                // will follow; false means nothing needed uploading, so prices are used or fetched
                // at once.
                boolean uploading = purchaseChecker.startUpload(context);
                if (uploading)
                {
                    showLoadingDialog(-1, true, SUBMIT_WORKS);
                }
                else
                {
                    if (priceResult != null && priceResult.size() > 0)
                    {
                        goToCreate();
                    }
                    else
                    {
                        requestPrice(true);
                    }
                }
            }
        }
    }

    private void goToCreate() {
        if (priceResult != null) {
            // Exactly one price with a real amount of 0 means a free work, submitted here without
            // the create screen; for example [0] submits directly, while [0, 5] or [5] open
            // VideoCreateActivity.
            if (priceResult.size() == 1
                    && priceResult.videoPrices.get(0).real_amount == 0) {
                directCreate();
            } else {
                Intent intent = new Intent(activity, VideoCreateActivity.class);
                intent.putExtra("videotemplate", template);
                intent.putExtra("video_prog", prog);
                intent.putExtra("pre_login", preLogin);
                intent.putExtra("priceresult", priceResult);
                activity.startWithAnim(intent);
            }
        }
    }

    private void directCreate() {
        // Submits with the single free price; selectedPath is the last path given to onWorksSaved,
        // null until that callback has run.
        VideoWorksSubmitter submitter = new VideoWorksSubmitter(context,
                template, priceResult.videoPrices.get(0), false, null, this);
        submitter.submit(selectedPath);
        showLoadingDialog(-1, false, ORDER_GEN);
    }

    private String selectedPath;

    @Override
    public void onWorksSaved(String path) {
        selectedPath = path;
    }

    @Override
    public void onVideoUploaded(String path, String videoId) {
    }

    @Override
    public void onPayOrderCreated(Pay_order_genResult presult) {
        // Opens the home screen on its mine tab, then the works list on top of it, and finishes
        // this page, so back from the works list lands on home.
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(intent);

        Intent worksIntent = new Intent(activity, MyWorksActivity.class);
        worksIntent.putExtra("loc_video", 1);
        activity.startWithAnim(worksIntent);
        activity.finish();

        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        EventTracker.reportEventWithParams(context, "0603006_08", params);
    }

    @Override
    public void onMaterialClick(Material image,
            SimpleDraweeView itemView) {
        // Zoom needs an edit_ref image and the clicked view; the helper and the black full-size
        // zoom view are created once and the view starts hidden.
        if (image != null && StringUtils.isNotEmpty(image.edit_ref) && itemView != null) {
            if (imageZoomHelper == null) {
                imageZoomHelper = new ImageZoomHelper();
            }

            if (zoomImageView == null) {
                zoomImageView = (SimpleDraweeView)LayoutInflater.from(UVoiceApplication
                        .getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                container.addView(zoomImageView, params);
                zoomImageView.setBackgroundColor(Color.BLACK);
                zoomImageView.setVisibility(View.GONE);
            }
            String thumbUrl = null;
            // The row's Uri stored under ic__uri, or null when absent, is passed to showZoom along
            // with edit_ref.
            Uri tag = (Uri) itemView.getTag(R.id.ic__uri);
            thumbUrl = (tag != null) ? tag.toString() : null;
            imageZoomHelper.showZoom(container, itemView,
                    zoomImageView, thumbUrl, image.edit_ref);
        }
    }

    @Override
    public void onTextClick(TextMaterial text, int index) {
        if (text != null && template != null) {
            String temp;
            // The replaceable text and destinate are normalized on each tap; if normalization
            // leaves the replaceable text blank, destinate is cleared so the original text is
            // spoken.
            if (StringUtils.isNotEmpty(text.mDesReplaceable)) {
                temp = text.mDesReplaceable;
                text.mDesReplaceable = normalizeText(text.mDesReplaceable);
                text.destinate = normalizeText(text.destinate);
                if (StringUtils.isBlank(text.mDesReplaceable)) {
                    text.destinate = null;
                }
                if (text.mDesReplaceable != null &&
                        !text.mDesReplaceable.equals(temp)) {
                    refreshItem(index);
                }
            }

            String mDesName = text.mDesReplaceable;
            // A non-empty but blank replaceable text stops here with a tip and nothing is
            // synthesized.
            if (mDesName != null && StringUtils.isBlank(mDesName)
                    && mDesName.length() > 0) {
                notifyActivity(R.string.video_create_emptytext_tip);
                return;
            }

            syncPlayerState();

            // Both indexes are kept so the row that was playing and the tapped row can each be
            // redrawn.
            previousIndex = currentIndex;
            currentIndex = index;
            synthInfo = new SynthInfo();
            synthInfo.speaker_no = template.speaker_no;
            // Speaks the edited text when present, otherwise the template's original text, with
            // the template's speaker and rate and volume of "0".
            synthInfo.speaking_text = StringUtils.isNotEmpty(text.destinate) ?
                    text.destinate : text.original;
            synthInfo.speaking_rate = "0";
            synthInfo.speaking_volumn = "0";

            // Server config comes from the field, then from AppCache; only when both are empty is
            // it requested, and onSynthServerResult plays the synthInfo stored above.
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = AppCache.getSynthServer();
            }
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                requestSynth(null);
            } else {
                // Rows are updated only when playback actually started; a second tap on the same
                // playing text stops it and returns false.
                if (playSynth(synthInfo))
                {
                    adapter.setPlayingPosition(index);
                    adapter.setPlayer(currentPlayable);
                    refreshItem(previousIndex);
                    refreshItem(currentIndex);
                }
            }
        }
    }

    /**
     * Plays synthInfo on the player service and returns true only when a new play started; with no
     * service it returns false and nothing happens.
     */
    private boolean playSynth(SynthInfo synthInfo) {
        boolean result = false;
        String url = getSynthServerUrl(synthInfo.speaker_no);
        PlayerService service = PlayerHelper.getPlayerService();
        if (service != null)
        {
            // The cache path is built from text, speaker and rate, so the same text with the same
            // voice reuses the file saved after an earlier stream.
            String filePath = CreateWorkActivity.buildCachePath(
                    synthInfo.speaking_text,
                    synthInfo.speaker_no,
                    synthInfo.speaking_rate);
            File file = new File(filePath);

            ArrayList<LyricLine> lyrics  = new ArrayList<LyricLine>();
            LyricLine line = new LyricLine();
            line.text = synthInfo.speaking_text;
            lyrics.add(line);

            TtsItem newItem;
            // A non-empty cached file is played from disk; otherwise the text is streamed from the
            // synth URL, with a single lyric line holding the whole text and a StreamAudioPlayer
            // as listener.
            if (file.exists() && file.length() > 0) {
                newItem = new FileAudioSource(filePath, synthInfo.mBgMusic_path);
            }
            else
            {
                newItem = new NetTtsItem(url, synthInfo.mBgMusic_path);
                ((NetTtsItem)newItem).setItems(lyrics);
                StreamAudioPlayer player = new StreamAudioPlayer(activity);
                player.setSynthInfo(synthInfo);
                ((NetTtsItem)newItem).setListener(player);
            }

            boolean needPlay = true;
            PlayState state = service.getPlayState();
            PlayableItem item = service.getCurrentItem();
            // If the service is already opening, preparing or playing this same item, the tap acts
            // as a stop instead of restarting playback.
            if (newItem.isSameAs(item) && currentPlayable != null && currentPlayable.isSameAs(item)) {
                if (state == PlayState.OPENING ||
                        state == PlayState.PREPARE ||
                        state == PlayState.PLAYING) {
                    needPlay = false;
                }
            }
            if (needPlay) {
                currentPlayable = newItem;
                // Streamed audio is written to a fresh .tmp file, any leftover one deleted first,
                // and the receiver renames it to finalPath when the stream ends.
                if (!(newItem instanceof FileAudioSource)) {
                    finalPath = filePath;
                    tempPath = finalPath + ".tmp";
                    File tmpFile = new File(tempPath);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    newItem.setDetail(tempPath);
                }
                service.play(currentPlayable);
                result = true;
            } else {
                service.stop();
            }
        }
        return result;
    }

    /**
     * Cancels any earlier config request before starting this one; the text argument goes to
     * SynthConfigRequest as given.
     */
    private void requestSynth(String text) {
        resetToStartState();
        synthRequest = new SynthConfigRequest(this, text);
        synthRequest.startRequest(context);
        showLoadingDialog(-1, true, LOAD_SYNTH_SERVER);
    }

    private void resetToStartState() {
        if (synthRequest != null) {
            synthRequest.cancel();
            synthRequest = null;
        }
    }

    private void onSynthServerResult(HttpResponse result, int exception) {
        dismissDialog();
        // The finished request is dropped so a later tap starts a new one.
        resetToStartState();

        if (exception == 1) {
            notifyActivity(R.string.network_exception_retry_later);
        } else if (exception == 2) {
            notifyActivity(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult sr = (App_cfg_synth_serverResult) result;
            if (sr.requestSuccess()) {
                // The config is cached so later taps skip the request, and the pending text is
                // played with the same row updates as onTextClick.
                AppCache.saveSynthServer(sr);
                synthServerConfig = sr;
                if (playSynth(synthInfo))
                {
                    adapter.setPlayingPosition(currentIndex);
                    adapter.setPlayer(currentPlayable);
                    refreshItem(previousIndex);
                    refreshItem(currentIndex);
                }
            } else {
                notifyActivityMessage(sr.getMessage());
            }
        }
    }

    private String getSynthServerUrl(String type) {
        String url = null;
        // An empty speaker or a config with no server for it leaves url blank, which falls back to
        // the default synth server string resource.
        if (StringUtils.isNotEmpty(type)) {
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = AppCache.getSynthServer();
            }
            if (synthServerConfig != null && synthServerConfig.size() > 0) {
                url = synthServerConfig.getServer(type);
            }
        }

        if (StringUtils.isBlank(url)) {
            url = context.getString(R.string.default_synth_serverurl);
        }
        return url;
    }

    private void refreshItem(int index) {
        // Adapter positions include the list's header rows, so index 2 with one header redraws
        // position 3; negative indexes such as the initial -1 are ignored.
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(
                    recyclerView.getHeadersCount() + index);
        }
    }

    /**
     * Keeps only CJK characters, letters, digits and common punctuation.
     */
    public static String normalizeText(String original) {
        // Removes every character outside the character class and trims the rest; null or empty
        // input returns "" rather than null.
        if (StringUtils.isNotEmpty(original)) {
            Pattern pattern = Pattern
                    .compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].,-_，。！？《》（）]");
            return pattern.matcher(original).replaceAll("").trim();
        }
        return "";
    }

    private void onPriceResult(Video_price_listResult result, int exception) {
        dismissDialog();
        // Codes 1 and 2 are the network-error and timeout cases; on success the prices are kept
        // and creation continues at once.
        if (exception == 1) {
            notifyActivity(R.string.network_exception_retry_later);
        } else if (exception == 2) {
            notifyActivity(R.string.network_timeout);
        } else if (result.requestSuccess()) {
            priceResult = result;
            goToCreate();
        } else {
            notifyActivityMessage(result.getMessage());
        }
    }

    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    private void addCommonParams(HashMap<String, String> params) {
        // Adds the program name and id and the template name and id when those objects are known;
        // keys are skipped rather than set to null.
        if (prog != null) {
            params.put("c_n", prog.getProg_name());
            params.put("c_id", prog.prog_id);
        }
        if (template != null) {
            params.put("vd_tp_n", template.name);
            params.put("vd_tp_id", template.id);
        }
    }

    private HashMap<String, String> onScreenOn() {
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        // Common params plus has_pre_login as "1" or "0", taken from the login state at the create
        // tap.
        params.put("has_pre_login", preLogin ? "1" : "0");

        return params;
    }

    @Override
    protected void markActive() {
        super.markActive();
        // Despite its name this call registers the player receiver for this page.
        onScreenOff();
    }

    private void onScreenOff() {
        // A new receiver is registered with LocalBroadcastManager for the player actions;
        // registerScreenReceiver removes the one held in the field.
        receiver = new PlayerStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.iflytek.somusicbeta.playstatechanged");
        intentFilter
                .addAction("com.iflytek.somusicbeta.playbackcomplete");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        intentFilter.addAction("com.iflytek.somusicbeta.volchenged");
        intentFilter.addAction("com.iflytek.somusicbeta.buffering");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("com.iflytek.woting.phone");
        intentFilter.addAction("com.iflytek.somusicbeta.streamdata_end");
        intentFilter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        intentFilter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");

        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                intentFilter);
    }

    private void registerScreenReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    private boolean unregisterScreenReceiver() {
        // True when the template has a non-empty video URL, meaning the preview can play without
        // waiting for the detail request.
        return template != null && StringUtils.isNotEmpty(template.video_url);
    }

    public boolean getSdkVersion() {
        boolean isShow = false;
        // Closes the zoom view when the helper reports state 0; the return value tells
        // onBackPressed whether the press was used.
        if (imageZoomHelper != null && imageZoomHelper.getState() == 0) {
            imageZoomHelper.hideZoom();
            isShow = true;
        }
        return isShow;
    }

    @Override
    public void onUploadFailed()
    {
        dismissDialog();
    }

    @Override
    public void onPlayRequested()
    {
        // Playing the video when no URL was known yet fetches the template detail with a loading
        // dialog.
        requestTemplateDetail(true);
    }
}
