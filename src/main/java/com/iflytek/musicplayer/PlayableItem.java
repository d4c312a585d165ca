/*
 * Base for every item a player can open: subclasses supply type, kind and path, and may override
 * defaults that make an item non-reusable, non-local and seekable.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class PlayableItem {
	
	protected abstract boolean matchesItem(PlayableItem item);
	
	public abstract PlayerType getType();
	
	public boolean canReuse() {
		return false;
	}
	
	public boolean isLocal() {
		return false;
	}
	
	public boolean isSeekable() {
		return true;
	}

	public void prepare() throws IOException {}
	
	public String getDetail() {
		return null;
	}
	
	public void setDetail(String detail) {}
	
	public abstract String getPath();
	
	public boolean isSameAs(PlayableItem item) {
		// Kinds are compared first, so matchesItem only ever sees an item of its own kind; a null
		// item gives false.
		return item!=null&&this.getKind()==item.getKind()?this.matchesItem(item):false;
	}
	
	public abstract ItemKind getKind();
	
	public static enum ItemKind {
		Type_TTS,Type_NOR,TYPE_LOCALTTS
	}
	
}
