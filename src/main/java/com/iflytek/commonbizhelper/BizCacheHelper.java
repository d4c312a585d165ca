package com.iflytek.commonbizhelper;

import com.lg.lrcview_master.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Text helpers of the works text, with a cache of the lyric rows built from it. */
public class BizCacheHelper {
	/**
	 * Tags like "[p500]" or "[sd2]" are removed before the text is split into rows.
	 */
	private static final String PAUSE_TAGS = "\\[(sd|dd|p)[0-9]+\\]";
	private static final String ROW_ENDS = "。！？!?；;";
	private static final int MAX_ENTRIES = 20;

	/**
	 * Access-ordered, so get refreshes an entry and beyond 20 entries the least recently used is
	 * dropped.
	 */
	private static final Map<String, List<d_2>> lrcCache = Collections.synchronizedMap(new LinkedHashMap<String, List<d_2>>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<d_2>> eldest) {
			return size() > MAX_ENTRIES;
		}
	});

	public static void clear() {
		lrcCache.clear();
	}

	/** The text with every match of the regex taken out. */
	public static String extractMatches(String text, String regex) {
		return text == null ? "" : text.replaceAll(regex, "");
	}

	/**
	 * Lyric rows of a works text without its pause tags: a row per line or sentence, each starting at the share of
	 * durationMs that the text before it takes.
	 */
	public static List<d_2> buildLrcRows(String text, int durationMs) {
		// The key holds the duration too, so the same text at another length gets its own rows.
		// Null or tag-only text gives an empty list, so total 0 is never divided by.
		String key = durationMs + ":" + text;
		List<d_2> rows = lrcCache.get(key);
		if (rows != null) {
			// The cached list is shared by every caller.
			return rows;
		}
		String plain = extractMatches(text, PAUSE_TAGS);
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < plain.length(); i++) {
			char c = plain.charAt(i);
			if (c != '\n' && c != '\r') {
				line.append(c);
			}
			// A row ends at a line break, a sentence mark or the last character; the mark stays in
			// the row and empty rows are dropped.
			if (c == '\n' || c == '\r' || ROW_ENDS.indexOf(c) >= 0 || i == plain.length() - 1) {
				String row = line.toString().trim();
				if (row.length() > 0) {
					lines.add(row);
				}
				line.setLength(0);
			}
		}
		int total = 0;
		for (String row : lines) {
			total += row.length();
		}
		rows = new ArrayList<d_2>();
		long before = 0;
		for (String row : lines) {
			// Start is durationMs times the share of characters before the row, in long math, e.g.
			// rows of 4 and 6 chars over 10000 ms start at 0 and 4000.
			rows.add(new d_2(durationMs * before / total, row));
			before += row.length();
		}
		lrcCache.put(key, rows);
		return rows;
	}
}
