/*
 * Holds one video template as read from a fastjson JSONObject: the JSON constructor copies each
 * key only when it is present, so absent keys leave Java defaults (null or 0). Numeric keys are
 * read as strings and converted through NumberUtils. The material array is filtered into
 * ImageMaterial and TextMaterial entries, and the label array into Label objects. The remaining
 * methods only read the filled fields: they format the use count and the sample duration for
 * display and give null-safe list sizes.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTemplate implements Serializable{
	
	/**模板视频类型，(扩展)
	 * 0 ：openAE模板；
	 * 1 ：openCV模板
	 * 2 ：有图片合成的，使用GPUImage处理**/
	final public static String	TYPE_OPEN_AE="0";
	final public static String	TYPE_OPEN_CV="1";
	final public static String	TYPE_GPU_IMAGE="2";
	
    public String id;
    public String code;
    public String name;
    public String video_url;
    /**
     * Read as milliseconds: getDurationStr divides it by 1000 to get seconds.
     */
    public long video_duration;
    public String thumb_url;
    public String speaker_no;
    public String speaker_name;
    public String dry_audio_url;
    public String bgmusic_id;
    public String bgmusic_url;
    /**使用次数**/
    public long used_times;
    public long synth_duration;
    public String description;
    /**替换素材**/
    public List<Material> materials;
    public String resolution;
    /**价格描述**/
    public String price_desc;
    /**(原价划线)价格描述**/
    public String price_desc_prediscount;
    
    /**
     * Filled from the JSON key "label" (singular); stays null when that key is absent.
     */
    public ArrayList<Label> labels;
    
    //扩展字段
    public String ext_field;
    
    /**模板视频类型，
     * 0 ：openAE模板；
     * 1 ：openCV模板
     * 2 ：有图片合成的，使用GPUImage处理**/
    public String template_type;
    
    /**模板适用操作系统**/
    public String os_mode;
    
    public String version;
    
    public String material_package_url;
    
    /**水印类型**/
    public String watermark_type;
    
    /**矩阵水印素材**/
    public String watermark_type_matrix;
    
    public int category_id;
    public String category_name;
    
    /**模板文件包下载解压后文件存放路径**/
    public String mMaterialFilePath;
    /**
     * Neither this nor mSameMaterials is set by either constructor, so they stay null until
     * assigned.
     */
    public String mMaterialZipFilePath;
    
    public List<Material> mSameMaterials;
    
    /**
     * Leaves every field at its default; callers assign the public fields directly.
     */
    public VideoTemplate()
    {
    	
    }
    
    /**
     * The unchecked raw Iterable casts let the loops walk a JSONArray as JSONObjects; each array
     * element must be a JSON object, or the cast fails with ClassCastException inside the loop.
     */
    @SuppressWarnings("unchecked")
    public VideoTemplate(JSONObject jsonObj)
    {
    	// jsonObj must be non-null. A key that is present with a JSON null still sets the field to
    	// null.
    	if(jsonObj.containsKey("id")){
			id = jsonObj.getString("id");
		}
    	if(jsonObj.containsKey("code")){
			code = jsonObj.getString("code");
		}
    	if(jsonObj.containsKey("name")){
			name = jsonObj.getString("name");
		}
    	if(jsonObj.containsKey("video_url")){
			video_url = jsonObj.getString("video_url");
		}
    	if(jsonObj.containsKey("video_duration")){
			// getString then NumberUtils.toLong accepts the duration whether the JSON holds it as
			// a number or as a string.
			video_duration = NumberUtils.toLong(jsonObj.getString("video_duration"));
		}
    	if(jsonObj.containsKey("thumb_url")){
			thumb_url = jsonObj.getString("thumb_url");
		}
    	if(jsonObj.containsKey("speaker_no")){
			speaker_no = jsonObj.getString("speaker_no");
		}
    	if(jsonObj.containsKey("speaker_name")){
			speaker_name = jsonObj.getString("speaker_name");
		}
    	if(jsonObj.containsKey("dry_audio_url")){
			dry_audio_url = jsonObj.getString("dry_audio_url");
		}
    	if(jsonObj.containsKey("bgmusic_id")){
			bgmusic_id = jsonObj.getString("bgmusic_id");
		}
    	if(jsonObj.containsKey("bgmusic_url")){
			bgmusic_url = jsonObj.getString("bgmusic_url");
		}
    	if(jsonObj.containsKey("used_times")){
			used_times = NumberUtils.toLong(jsonObj.getString("used_times"));
		}
    	if(jsonObj.containsKey("synth_duration")){
    		synth_duration = NumberUtils.toLong(jsonObj.getString("synth_duration"));
		}
    	if(jsonObj.containsKey("description")){
    		description = jsonObj.getString("description");
		}
    	if(jsonObj.containsKey("materials")){
    		// The value is taken as text and re-parsed, so it may arrive as a real array or as a
    		// string holding one; a null result leaves materials null.
    		JSONArray materialsArr = JSONArray.parseArray(jsonObj.getString("materials"));
    		if(null!=materialsArr)
    		{
    			materials = new ArrayList<Material>();
    			for(JSONObject materialObj:(Iterable<JSONObject>) (Iterable) materialsArr){
    				
    				// Entries without a "type" key are dropped and never reach the list.
    				if(!materialObj.containsKey("type")) continue;
    				
    				int type = NumberUtils.toInt(materialObj.getString("type"));
    				
    				// Type 2 becomes an image material. Every other type is kept only as text, and
    				// only under the check below.
    				if(type==2)
    				{
    					ImageMaterial material = new ImageMaterial(materialObj,true,"");
    					materials.add(material);
    				}else if(materialObj.containsKey("original") && materialObj.containsKey("replaceable"))
    				{
    					// A text entry needs both "original" and a non-empty "replaceable" array.
    					// For example, {"type":3,"original":"a","replaceable":[]} is skipped.
    					JSONArray replaceableArr = JSONArray.parseArray(materialObj.getString("replaceable"));
    					if(replaceableArr!=null && replaceableArr.size()>0)
    					{
    						TextMaterial material = new TextMaterial(materialObj,true,"");
        					materials.add(material);
    					}
    				}
    			}
    		}
		}
    	if(jsonObj.containsKey("resolution")){
    		resolution = jsonObj.getString("resolution");
		}
    	if(jsonObj.containsKey("price_desc")){
    		price_desc = jsonObj.getString("price_desc");
		}
    	if(jsonObj.containsKey("price_desc_prediscount")){
    		price_desc_prediscount = jsonObj.getString("price_desc_prediscount");
		}
    	if(jsonObj.containsKey("label")){
			JSONArray labelsArr = jsonObj.getJSONArray("label");
			if(null!=labelsArr)
			{
				labels = new ArrayList<Label>();
				for(JSONObject labelObj:(Iterable<JSONObject>) (Iterable) labelsArr){
					Label label = new Label(labelObj);
					labels.add(label);
				}
			}
		}
    	
    	if(jsonObj.containsKey("ext_field")){
    		ext_field = jsonObj.getString("ext_field");
		}
    	if(jsonObj.containsKey("template_type")){
    		template_type = jsonObj.getString("template_type");
		}
    	if(jsonObj.containsKey("os_mode")){
    		os_mode = jsonObj.getString("os_mode");
		}
    	if(jsonObj.containsKey("version")){
    		version = jsonObj.getString("version");
		}
    	if(jsonObj.containsKey("material_package_url")){
    		material_package_url = jsonObj.getString("material_package_url");
		}
    	if(jsonObj.containsKey("watermark_type")){
    		watermark_type = jsonObj.getString("watermark_type");
		}
    	if(jsonObj.containsKey("watermark_type_matrix")){
    		watermark_type_matrix = jsonObj.getString("watermark_type_matrix");
		}
    	if(jsonObj.containsKey("category_id")){
    		category_id = NumberUtils.toInt(jsonObj.getString("category_id"));
		}
    	if(jsonObj.containsKey("category_name")){
    		category_name = jsonObj.getString("category_name");
		}
    }
    
    /**
     * 格式化使用数量
     * @return
     */
    public String formatUsedTimes()
    {
    	// Counts under 10000 are shown in full. Larger counts are shown in units of 万 (ten
    	// thousand) with one decimal, rounded on the hundreds digit. For example, 12,560 gives
    	// ws=1, ten=2, hun=5, so "1.3万"; 12,340 gives "1.2万". Zero or negative counts give "0".
    	String ret;
    	if(used_times<=0)
    	{
    		ret="0";
    	}else
    	{
    		//使用数量
    		int values = (int) used_times;
    		//多少万
    		int ws = values / 10000;
    		if(ws<1)
    		{
    			ret = String.valueOf(used_times);
    		}else
    		{
    			int ten = values % 10000 / 1000;
    			int hun = values % 1000 / 100;
    			if(hun>=5)
    			{
    				// Rounding up the thousands digit from 9 carries into the 万 count. For
    				// example, 19,600 gives ten=9 and hun=6, so "2万" with no decimal.
    				if(ten+1==10)
    				{
    					ws = ws+1;
    					ret = ws+"万";
    				}else
    				{
    					ret = ws+"."+(ten+1)+"万";
    				}
    			}else
    			{
    				ret = ws+"."+ten+"万";
    			}
    		}
    	}
    	return ret;
    }
    
    /**
	 * 获取样片时长
	 * @return
	 */
	public String getDurationStr()
	{
		// Builds m:ss with minutes unpadded and not folded into hours. For example, 65,000 ms
		// gives "1:05" and 3,700,000 ms gives "61:40". Both minute branches produce the same plain
		// number.
		String durationStr;
		//秒
		int sec = (int) (this.video_duration/1000);
		//分
		int min = sec/60;
		sec = sec%60;
		
		if(min>9)
		{
			durationStr = String.valueOf(min);
		}else
		{
			durationStr = "";
			durationStr+=min;
		}
		
		durationStr+=":";
		
		if(sec>9)
		{
			durationStr+=sec;
		}else
		{
			durationStr+="0";
			durationStr+=sec;
		}
		
		return durationStr;
	}
	
	/**
	 * Returns 0 for a null or empty list, so callers need no null check.
	 */
	public int labelSize() {
		if (labels != null && !labels.isEmpty()) {
			return labels.size();
		} else {
			return 0;
		}
	}
	
	public int materialsSize() {
		if (materials != null) {
			return materials.size();
		} else {
			return 0;
		}
	}
    
}
