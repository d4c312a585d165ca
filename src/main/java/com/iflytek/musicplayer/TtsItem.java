/*
 * Speech item keeping a url as path and a text result as title, plus delays and volume set through
 * setTiming; the getters replace unset or non-positive values with defaults.
 */
package com.iflytek.musicplayer;

public abstract class TtsItem extends PlayableItem{
	
	protected String path;
	protected String title;
	private long startDelay;
	private long endDelay;
	private int volume;
	private String detail;
	
	public TtsItem(String url, String result) {
		super();
		this.path = url;
		this.title = result;
	}
	
	public void setTiming(long startDelay,long endDelay,int volume){
		this.startDelay = startDelay;
		this.endDelay = endDelay;
		this.volume = volume;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
	

	public String getTitle() {
		return title;
	}
	
	public String getPath() {
		return path;
	}

	public long getStartDelay() {
		return this.startDelay<=0?2000:this.startDelay;
	}
	
	public long getEndDelay() {
		return this.endDelay<=0?1000:this.endDelay;
	}
	public ItemKind getKind() {
		return ItemKind.Type_TTS;
	}
	public float getVolume(){
		// Volume is a percentage scaled to a player gain: 80 gives 0.8, while 0 or less gives 0.3.
		return this.volume<=0?0.3f:1.0f*volume/100;
	}
}
