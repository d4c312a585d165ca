package com.iflytek.musicplayer;

import java.io.Serializable;

/**
 * Serializable: every field is written out, so adding or renaming one changes the stored form
 */
public class LyricLine implements Serializable {
	// text sent to the synthesizer, the same with pause tags, and the text shown in the editor
	public String text;
	public String taggedText;
	public String displayText;
	// byte offset of this line in the synthesized stream, set once the previous line is received
	public long startPosition;
}
