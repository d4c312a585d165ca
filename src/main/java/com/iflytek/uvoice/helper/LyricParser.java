package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.LyricLine;

import java.util.ArrayList;

/**
 * 把编辑框里的文本按句分段，供试听时逐段合成并高亮当前段。
 * 各段displayText依次相接即原文；taggedText把停顿标记[0.5秒]等换成合成用的[p500]等；text是去掉首尾空白后送去合成的文本。
 */
public class LyricParser {
	private static final String[] PAUSE_TAGS = {"[0.5秒]", "[1秒]", "[2秒]"};
	private static final String[] SYNTH_TAGS = {"[p500]", "[p1000]", "[p2000]"};
	private static final String SENTENCE_ENDS = "。！？!?；;…\n";
	private static final String BREAKS = "，,、：:";
	private static final int MAX_LENGTH = 100;

	/**
	 * Whitespace-only input yields a single line whose text is empty.
	 */
	public static ArrayList<LyricLine> parseLyric(String text) {
		if (text == null || text.length() == 0) {
			return new ArrayList<LyricLine>();
		}
		ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
		StringBuilder segment = new StringBuilder();
		boolean ended = false;
		int i = 0;
		while (i < text.length()) {
			// Pause tags never start or end a segment, so a tag after a sentence end stays with
			// that sentence. For example, "你好。[1秒]再见" gives "你好。[1秒]" (text "你好。[p1000]") and
			// "再见".
			String tag = tagAt(text, i);
			if (tag != null) {
				segment.append(tag);
				i += tag.length();
				continue;
			}
			char c = text.charAt(i);
			// The ending character stays in its segment, and the next non-tag character opens a
			// new one.
			if (ended) {
				addLine(lines, segment);
				ended = false;
			}
			segment.append(c);
			i++;
			boolean hasContent = segment.toString().trim().length() > 0;
			// A segment ends at a sentence end, at a break once it is 100 chars long, or
			// unconditionally at 200 chars. A segment of only whitespace never ends.
			if (hasContent && (SENTENCE_ENDS.indexOf(c) >= 0
					|| (segment.length() >= MAX_LENGTH && BREAKS.indexOf(c) >= 0)
					|| segment.length() >= 2 * MAX_LENGTH)) {
				ended = true;
			}
		}
		addLine(lines, segment);
		return lines;
	}

	private static String tagAt(String text, int index) {
		for (String tag : PAUSE_TAGS) {
			if (text.startsWith(tag, index)) {
				return tag;
			}
		}
		return null;
	}

	private static void addLine(ArrayList<LyricLine> lines, StringBuilder segment) {
		if (segment.length() == 0) {
			return;
		}
		LyricLine line = new LyricLine();
		line.displayText = segment.toString();
		String tagged = line.displayText;
		for (int i = 0; i < PAUSE_TAGS.length; i++) {
			tagged = tagged.replace(PAUSE_TAGS[i], SYNTH_TAGS[i]);
		}
		line.taggedText = tagged;
		line.text = tagged.trim();
		segment.setLength(0);
		// A blank trailing segment is appended to the previous line so the displayText values
		// still join to the original. Its text is not changed.
		if (line.text.length() == 0 && !lines.isEmpty()) {
			LyricLine last = lines.get(lines.size() - 1);
			last.displayText += line.displayText;
			last.taggedText += line.taggedText;
			return;
		}
		lines.add(line);
	}
}
