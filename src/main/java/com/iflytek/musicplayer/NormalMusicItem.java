/*
 * Plain music item identified only by its path; two items match when their paths are equal
 * ignoring case, and a null path never matches.
 */
package com.iflytek.musicplayer;

public class NormalMusicItem extends PlayableItem{
	
	private String path;
	
	public NormalMusicItem(String path) {
		super();
		this.path = path;
	}

	@Override
	protected boolean matchesItem(PlayableItem item) {
		return (item!=null&&item instanceof NormalMusicItem&&this.path!=null&&this.path.equalsIgnoreCase(item.getPath()));
	}
	@Override
	public PlayerType getType() {
		return PlayerType.TypeNORMusic;
	}
	@Override
	public String getPath() {
		return path;
	}
	@Override
	public ItemKind getKind() {
		return ItemKind.Type_NOR;
	}
	
}
