package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.content.DialogInterface;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SaveMaterial;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.create.UploadVideoDialog;
import com.iflytek.uvoice.http.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.VideoWorksSaveRequest;
import com.iflytek.uvoice.http.request.VideoWorksUploadRequest;
import com.iflytek.uvoice.http.result.Video_works_saveResult;
import com.iflytek.uvoice.http.result.Video_works_uploadResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交视频作品：(本地合成的视频先上传)保存作品，再生成支付订单
 */
public class VideoWorksSubmitter implements HttpResponseListener {

	/**
	 * Every callback except onVideoUploaded and onWorksSaved ends the chain.
	 */
	public interface SubmitCallback {
		void onWorksSaved(String worksId);

		void onVideoUploaded(String path, String url);

		void onPayOrderCreated(Pay_order_genResult result);

		// 保存作品或生成订单失败
		void onFailed();

		// 视频上传失败或被取消
		void onCancelled();
	}

	/**
	 * The works type sent with the order for video works.
	 */
	private static final int WORKS_TYPE_VIDEO = 3;

	private Context context;
	private VideoTemplate template;
	private VideoPrice price;
	private boolean idle;
	private String payType;
	private SubmitCallback callback;
	private String worksId;
	private String localPath;
	private String videoUrl;
	private UploadVideoDialog uploadDialog;
	private VideoWorksUploadRequest uploadRequest;
	private VideoWorksSaveRequest saveRequest;
	private PayOrderGenRequest orderRequest;

	public VideoWorksSubmitter(Context context, VideoTemplate template, VideoPrice price, boolean idle, String payType,
			SubmitCallback callback) {
		this.context = context;
		this.template = template;
		this.price = price;
		this.idle = idle;
		this.payType = payType;
		this.callback = callback;
	}

	/**
	 * 服务端合成的作品：保存(已保存过时按本次的画质和合成时间更新)后生成订单
	 */
	public void submit(String worksId) {
		this.worksId = worksId;
		save();
	}

	/**
	 * 本地合成的作品：上传视频(已上传过时跳过)、保存后生成订单
	 */
	public void start3(String worksId, String localPath, String uploadUrl) {
		this.worksId = worksId;
		this.localPath = localPath;
		this.videoUrl = uploadUrl;
		// A non-empty uploadUrl means the video was already uploaded, so the chain goes straight
		// to save.
		if (StringUtils.isNotEmpty(uploadUrl)) {
			save();
			return;
		}
		uploadDialog = new UploadVideoDialog(context);
		uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Acts only while the upload is in flight. Clearing the field makes any later
				// reply miss the match in onHttpResult, so it is dropped.
				if (uploadRequest != null) {
					uploadRequest.cancel();
					uploadRequest = null;
					callback.onCancelled();
				}
			}
		});
		uploadDialog.show();
		uploadRequest = new VideoWorksUploadRequest(this, localPath);
		uploadRequest.execute(context);
	}

	private void save() {
		// Level 0 is sent when no price was chosen.
		saveRequest = new VideoWorksSaveRequest(this, template.id, template.name, buildMaterials(),
				price != null ? price.level : 0, idle, videoUrl, worksId);
		saveRequest.execute(context);
	}

	private void requestOrder() {
		// A fresh random id is generated on every order request.
		orderRequest = new PayOrderGenRequest(this, template.name, worksId, RandomUtil.randomId(), WORKS_TYPE_VIDEO, null, 1);
		orderRequest.videoTplId = template.id;
		orderRequest.level = price != null ? price.level : 0;
		// The "1"/"2"/"3" pay type string becomes an int.
		orderRequest.payType = NumberUtils.toInt(payType);
		orderRequest.execute(context);
	}

	// 替换后的文字和图片，同源的素材使用同样的替换内容
	private String buildMaterials() {
		// Template materials come first, then same-source copies. A copy takes the text or image
		// of the last template material with the same source, but keeps its own type and source.
		List<SaveMaterial> list = new ArrayList<SaveMaterial>();
		List<Material> all = new ArrayList<Material>();
		if (template.materials != null) {
			all.addAll(template.materials);
		}
		if (template.mSameMaterials != null) {
			all.addAll(template.mSameMaterials);
		}
		for (Material m : all) {
			Material edited = m;
			// contains uses equals, so a copy equal to a template material keeps its own content.
			if (template.materials != null && !template.materials.contains(m)) {
				for (Material kept : template.materials) {
					if (m.source != null && m.source.equals(kept.source)) {
						edited = kept;
					}
				}
			}
			SaveMaterial save = new SaveMaterial();
			save.type = m.type;
			save.source = m.source;
			if (edited instanceof TextMaterial) {
				save.destinate = ((TextMaterial) edited).destinate;
			} else if (edited instanceof ImageMaterial) {
				save.replaced_img = ((ImageMaterial) edited).replaced_img;
			}
			list.add(save);
		}
		return JSON.toJSONString(list);
	}

	private void dismissUploadDialog() {
		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// A null reply is ignored.
		if (response == null) {
			return;
		}
		// Routes by request identity. Each field is cleared before handling, so a reply to an
		// older request matches nothing.
		if (response.getHttpRequest() == uploadRequest) {
			uploadRequest = null;
			dismissUploadDialog();
			Video_works_uploadResult result = (Video_works_uploadResult) response;
			// The upload must succeed and return a URL. Anything else is reported as cancelled,
			// not failed.
			if (errorType == 0 && result.requestSuccess() && StringUtils.isNotEmpty(result.video_url)) {
				videoUrl = result.video_url;
				callback.onVideoUploaded(localPath, videoUrl);
				save();
			} else {
				callback.onCancelled();
			}
		} else if (response.getHttpRequest() == saveRequest) {
			saveRequest = null;
			Video_works_saveResult result = (Video_works_saveResult) response;
			// The returned works_id replaces the passed one and is used for the order.
			if (errorType == 0 && result.requestSuccess() && StringUtils.isNotEmpty(result.works_id)) {
				worksId = result.works_id;
				callback.onWorksSaved(worksId);
				requestOrder();
			} else {
				fail(errorType, result);
			}
		} else if (response.getHttpRequest() == orderRequest) {
			orderRequest = null;
			Pay_order_genResult result = (Pay_order_genResult) response;
			if (errorType == 0 && result.requestSuccess()) {
				callback.onPayOrderCreated(result);
			} else {
				fail(errorType, result);
			}
		}
	}

	private void fail(int errorType, BaseResponse result) {
		// Toast for 1 = network error, 2 = timeout. Otherwise the server message is shown if there
		// is one. onFailed always follows.
		if (errorType == 1) {
			ToastUtils.show(context, context.getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {
			ToastUtils.show(context, context.getString(R.string.network_timeout));
		} else if (StringUtils.isNotEmpty(result.getMessage())) {
			ToastUtils.show(context, result.getMessage());
		}
		callback.onFailed();
	}
}
