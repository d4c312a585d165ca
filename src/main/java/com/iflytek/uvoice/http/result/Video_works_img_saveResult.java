/*
 * Carries the image paths returned after saving video works images.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.net.BaseResponse;

import java.util.List;

public class Video_works_img_saveResult  extends BaseResponse{
	public List<String> img_paths;

	/**
	 * Returns 0 when img_paths is null.
	 */
	public int size(){
		return img_paths!=null?img_paths.size():0;
	}
}
