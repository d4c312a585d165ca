/*
 * Uploads, one at a time, the local images of a video template that have no uploaded path yet, and
 * writes each returned server path back into the matching template material. startUpload builds
 * the pending list and sends the first request; each successful reply in onHttpResult fills in one
 * material, drops the head of the list and sends the next, until the list is empty and
 * onAllUploaded fires. Any failure reports onUploadFailed and ends the chain.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.http.request.Video_works_img_saveRequest;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择照片唱颜值时，需要上传照片获取上传后的新对象图片字符串路径
 */
public class ImageMaterialUploader implements HttpResponseListener {
    //选择的模板
    private VideoTemplate template;
    //待上传的图片列表
    private List<ImageMaterial> pendingImages = new ArrayList<ImageMaterial>();
    //上传图片的http请求
    private Video_works_img_saveRequest uploadRequest;
    // 上传监听
    private UploadListener listener;
    /**
     * Set by startUpload and used for requests and toasts; toasts are skipped while it is null.
     */
    private Context context;

    public ImageMaterialUploader(VideoTemplate template, UploadListener listener) {
        this.template = template;
        this.listener = listener;
    }

    public void cancelUpload() {
        if(uploadRequest != null) {
            uploadRequest.abortUpload();
            uploadRequest = null;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 httpResult, int errCode) {
        //上传失败
        if(httpResult == null) {
            // A null result counts as a failure whichever request it came from.
            if(listener != null) {
                listener.onUploadFailed();
            }
            return ;
        }

        //上传图片的请求结果
        if(httpResult.getHttpRequest() == uploadRequest) {
            // 1：网络异常，2：网络超时
            if(errCode == 1) {
                // Only replies to the current uploadRequest, compared by reference, get this far;
                // both error codes end the chain.
                showToast(R.string.network_exception_retry_later);
                if(listener != null) {
                    listener.onUploadFailed();
                }
            } else if(errCode == 2) {
                showToast(R.string.network_timeout);
                if(listener != null) {
                    listener.onUploadFailed();
                }
            } else {
                Video_works_img_saveResult vwResult = (Video_works_img_saveResult) httpResult;
                if(vwResult.requestSuccess() && vwResult.size() > 0) {
                    // The reply belongs to the head of pendingImages, since only one request runs
                    // at a time and each upload starts from the head.
                    ImageMaterial img = pendingImages.get(0);
                    // Matched by source equality; only the first matching material gets the first
                    // returned path, and a reply with no match still counts the head as done.
                    for (Material material : template.materials) {
                        if (material instanceof ImageMaterial && material.source != null) {
                            if (material.source.equals(img.source)) {
                                //找到上传的图片，并保存上传成功后的新图片字符串路径
                                ((ImageMaterial) material).replaced_img = vwResult.img_paths.get(0);
                                break;
                            }
                        }
                    }
                    // Removing the head moves the next pending image to index 0.
                    pendingImages.remove(img);
                    //所有图片均在上传完毕
                    if (pendingImages.isEmpty()) {
                        if(listener != null) {
                            listener.onAllUploaded();
                        }
                    } else {
                        uploadNext(pendingImages.get(0));
                    }
                } else {
                    showToast(vwResult.getMessage());
                    if(listener != null) {
                        listener.onUploadFailed();
                    }
                }
            }
        }
    }

    public boolean startUpload(Context context) {
        this.context = context;
        // Only images with a non-empty mDesImgPath and an empty replaced_img are queued, so
        // materials filled in an earlier run are skipped. Returns true when a first upload was
        // sent, false when nothing needs uploading.
        if (template != null && template.materialsSize() > 0) {
            for (Material material : template.materials) {
                if (material instanceof ImageMaterial) {
                    //未被替换过的照片，需要上传
                    if(StringUtils.isNotEmpty(((ImageMaterial) material).mDesImgPath) &&
                            StringUtils.isEmpty(((ImageMaterial) material).replaced_img)) {
                        pendingImages.add((ImageMaterial) material);
                    }
                }
            }
            if(pendingImages.size() > 0) {
                uploadNext(pendingImages.get(0));
                return true;
            }
        }
        return false;
    }

    private void uploadNext(ImageMaterial img) {
        // Keeps one request active; after this, replies to the old request no longer match
        // uploadRequest.
        cancelUpload();
        uploadRequest = new Video_works_img_saveRequest(this, img.mDesImgPath);
        uploadRequest.postRequest(context);
    }

    private void showToast(String msg) {
        if(context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(int id) {
        if(context != null) {
            Toast.makeText(context, id, Toast.LENGTH_LONG).show();
        }
    }

    public interface UploadListener {
        void onUploadFailed();//上传失败
        void onAllUploaded();//都已上传
    }
}
