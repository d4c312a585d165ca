/*
 * Defines the common accessor set for works items, with every accessor returning a placeholder:
 * null for strings and lists, 0 for rate and sizes, false for hasMultiSpeaker and -1 for getType.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseWorks implements Serializable {

	public static final int TYPE_SAMPLE	= 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_VIDEO = 3;

	/**
	 * Starts true and is neither read nor changed in this class.
	 */
	public boolean mHasInfo = true;

	public String getWorksName() {
		return null;
	}

	public String getWorksText() {
		return null;
	}

	public String getDisplayWorksText() {
		return null;
	}

	public String getAudioUrl() {
		return null;
	}

	public String getVidioUrl() {
		return null;
	}

	public String getWorksId() {
		return null;
	}

	public String getSpeakerName() {
		return null;
	}

	public String getSpeakerNo() {
		return null;
	}

	public String getSpeakerImgUrl() {
		return null;
	}

	public int getSpeakerRate() {
		return 0;
	}

	public String getBgMusicNo() {
		return null;
	}

	public String getBgMusicName() {
		return null;
	}

	public String getBgMusicAudioUrl() {
		return null;
	}

	public String getImgUrl() {
		return null;
	}

	/**
	 * The -1 result lies outside TYPE_SAMPLE, TYPE_USER and TYPE_VIDEO, so it matches none of the
	 * declared works types.
	 */
	public int getType() {
		return -1;
	}

	public int speakerSimpleSize() {
		return 0;
	}

	public int textPortionSize() {
		return 0;
	}

	public ArrayList<WorksTextPortion> getTextPortion() {
		return null;
	}

	public ArrayList<SpeakerSimple> getSpeaker_group() {
		return null;
	}

	public boolean hasMultiSpeaker() {
		return false;
	}
}
