/*
 * Holds one synthesized video work and exposes it through the BaseWorks getters, reporting type 3.
 * It has no JSON constructor, so its fields are assigned directly. The materials JSON is kept as
 * raw text and parsed again on each getMaterialText call. Synthesis state is an int compared
 * against the SYNTH_STATUS constants by the is* predicates, and durations are in milliseconds.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;

public class VideoWorks extends BaseWorks {
	public String order_id;
	public String id;
	public String user_id;
	public String name;
	public String video_url;
	public long video_duration;
	public String thumb_url;
	public String speaker_no;
	public String speaker_name;
	public String description;
	
	public String bgmusic_id;
	/**
	 * Raw JSON array text; nothing here parses it except getMaterialText.
	 */
	public String materials;
	public String resolution;
	
	
	public int idle_synth;
	public long synth_duration_left;
	
	public String ext_field;
	
	/**0：合成中；1：合成成功；2：合成失败；-1：未开始合成*/
	public static final int SYNTH_STATUS_ING=0;
	public static final int SYNTH_STATUS_SUCCUESS=1;
	public static final int SYNTH_STATUS_ERROR=2;
	public static final int SYNTH_STATUS_NOSTART=-1;
	
	public int synth_status;
	
	//是否存在敏感词 1存在  0不存在
	public int sensitive_exist;
	//敏感词
	public String sensitive_words;
	//敏感词详细信息
	public String sensitive_words_detail;
	
	public long created_at;
	
	/**(本地)是否选取作品删除**/
	public boolean mSelectDelete;
	//本地视频路径
	public String mLocalPath;
	
	/** 拼接类型为3的素材的destinate文本，以逗号结尾 */
	@SuppressWarnings("unchecked")
	public String getMaterialText() {
		// Joins the non-empty "destinate" values of type-3 entries, each followed by a comma. For
		// example, [{"type":3,"destinate":"hi"},{"type":2},{"type":3,"destinate":"yo"}] gives
		// "hi,yo,". A non-integer "type" makes Integer.parseInt throw NumberFormatException.
		String text = "";
		JSONArray materialArr = JSONArray.parseArray(materials);
		if(null!=materialArr)
		{
			for(JSONObject materialObj:(Iterable<JSONObject>) (Iterable) materialArr){
				if(materialObj.containsKey("type") && Integer.parseInt(materialObj.getString("type"))==3)
				{
					String destinate = materialObj.getString("destinate");
					if(StringUtils.isNotEmpty(destinate))
					{
						text = text +destinate+","; 
					}
				}
			}
		}
		return text;
	}
	
	@Override
	public int getType() {
		return 3;
	}

	/**
	 * 剩余合成时长转换为秒
	 * 
	 * @return
	 */
	public int durToSecond() {
		// Integer division truncates: 1999 ms gives 1.
		return (int) (synth_duration_left / 1000);
	}
	
	/** 敏感词状态 */
	public boolean noSensitive() {
		return sensitive_exist == 0;
	}
	
	/** 合成状态：合成中 */
	public boolean isSynthing() {
		return synth_status == SYNTH_STATUS_ING;
	}

	/** 合成状态：合成成功 */
	public boolean isSynthSuccess() {
		return SYNTH_STATUS_SUCCUESS == synth_status;
	}
	
	public boolean isSynthError() {
		return SYNTH_STATUS_ERROR == synth_status;
	}
	
	public boolean isSynthNoStart() {
		return SYNTH_STATUS_NOSTART == synth_status;
	}
	
	/** 是否是微信视频 */
	public boolean isWxVideo(){
		//10秒
		long wxduration_base = 10000;
		// The 10,000 ms bound is inclusive, so a video of exactly 10 seconds counts.
		return video_duration<=wxduration_base;		
	}

	@Override
	public String getVidioUrl() {
		return video_url;
	}
	
	@Override
	public String getWorksName() {
		return name;
	}
	
	@Override
	public String getImgUrl() {
		return thumb_url;
	}
	
}
