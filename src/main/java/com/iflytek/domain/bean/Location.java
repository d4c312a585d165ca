/*
 * Groups the lists shown in one home-page location and uses its prog type to decide which list
 * must be non-empty for the location to be valid.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable{
	public int location_id;
	public String location_name;
	public int display_type;
	public int area_id;
	public Prog prog;

	public ArrayList<Works> mWorks;
	public ArrayList<Speaker> mSpeakers;
	public ArrayList<VideoTemplate> mVideos;
	public ArrayList<Category> mCategorys;
	public ArrayList<Banner> mBanners;

	/**
	 * True only when some category carries Category.MORE_ID; a null or empty list gives false.
	 */
	public boolean containAllCategory() {
		if (mCategorys == null || mCategorys.isEmpty()) {
			return false;
		}
		for (Category category : mCategorys) {
			if (Category.MORE_ID.equals(category.category_id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 without a prog, which valid then rejects through its default branch.
	 */
	public int getType() {
		if (prog != null) {
			return prog.getHomepageProgType();
		}
		return -1;
	}

	/**
	 * Each accepted type needs its own list to be non-empty: 1 and 2 need mWorks, 65 mSpeakers, 17
	 * mVideos, 81 mCategorys and 49 mBanners; any other type is invalid, so type 65 with an empty
	 * mSpeakers fails even when mWorks is full.
	 */
	public boolean valid() {
		switch (getType()) {
			case 1:
			case 2:
				if (mWorks == null || mWorks.size() <= 0) {
					return false;
				}
				break;
			case 65:
				if (mSpeakers == null || mSpeakers.size() <= 0) {
					return false;
				}
				break;
			case 17:
				if (mVideos == null || mVideos.size() <= 0) {
					return false;
				}
				break;
			case 81:
				if (mCategorys == null || mCategorys.size() <= 0) {
					return false;
				}
				break;
			case 49:
				if (mBanners == null || mBanners.size() <= 0) {
					return false;
				}
				break;
			default:
				return false;
		}
		return true;
	}
}
