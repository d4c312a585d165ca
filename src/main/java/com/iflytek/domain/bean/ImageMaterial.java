/*
 * Extends Material with image size and decoration data read from the same fastjson object after
 * the parent constructor has filled the shared fields.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

public class ImageMaterial extends Material{
	public String mSrcImgPath;
	public String mDesImgPath;

	public String replaced_img;
	public int width;
	public  int height;
	public String decoration;
	public String poi_data;

	public ImageMaterial(JSONObject root, boolean isBgMusic, String url) {
		super(root, isBgMusic, url);
		if(isBgMusic == true){
			if(root.containsKey("width")){
				this.width = root.getIntValue("width");
			}
			if(root.containsKey("height")){
				this.height = root.getIntValue("height");
			}
		}else{
			if(root.containsKey("width")){
				this.width = root.getIntValue("width");
			}
			if(root.containsKey("height")){
				this.height = root.getIntValue("height");
			}
			if(root.containsKey("decoration")){
				this.decoration = root.getString("decoration");
				// In the non-background branch the decoration path is prefixed with url, so url
				// "base/" and decoration "d.png" give "base/d.png"; the background branch reads
				// only width and height.
				this.decoration = url + (this.decoration);
			}
			if(root.containsKey("")){
				this.poi_data = root.getString("");
			}
		}
	}

}
