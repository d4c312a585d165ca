/*
 * Speech item for a networked source that also carries a listener and a list of lyric lines, and
 * declares itself reusable so PlayerRouter may hand it to its fallback player.
 */
package com.iflytek.musicplayer;

import com.iflytek.musicplayer.listener.ItemListener;

import java.util.ArrayList;

public class NetTtsItem extends TtsItem {
	
	private ItemListener listener;
	
	private ArrayList<LyricLine> items;
	
	public NetTtsItem(String url,String result) {
		super(url,result);
	}
	
	
	public ItemListener getListener() {
		return listener;
	}

	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	public void setItems(ArrayList<LyricLine> items) {
		this.items = items;
	}

	@Override
	protected boolean matchesItem(PlayableItem item) {
		boolean result = true;
		if(item==null||!(item instanceof NetTtsItem)){
			result = false;
		} else {
			// Items match when paths are equal and titles are the same reference or equal;
			// listeners must be the same reference or pass this listener's isSame, so two null
			// listeners also match.
			result = this.path.equals(item.getPath());
			result = result&&(this.title==((NetTtsItem)item).getTitle()||(this.title!=null&&this.title.equals(((NetTtsItem)item).getTitle())));
			result = result&&(this.listener==((NetTtsItem)item).getListener()||(this.listener!=null&&this.listener.isSame(((NetTtsItem)item).getListener())));
		}
		return result;
	}
	
	public ArrayList<LyricLine> getItems() {
		return items;
	}

	@Override
	public PlayerType getType() {
		return PlayerType.TypeNETTTS;
	}

	@Override
	public boolean canReuse() {
		return true;
	}

	
}
