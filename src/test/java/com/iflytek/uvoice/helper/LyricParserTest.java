package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;

import com.iflytek.musicplayer.LyricLine;

import java.util.ArrayList;
import org.junit.Test;

public class LyricParserTest {
	@Test
	public void splitsSentencesKeepingEditorOffsetsAndPauses() {
		String text = "换季清仓大甩卖！[1秒]全场五折，\n最后三天。\n\n";
		ArrayList<LyricLine> lines = LyricParser.parseLyric(text);
		assertEquals(3, lines.size());
		assertEquals("换季清仓大甩卖！[1秒]", lines.get(0).displayText);
		assertEquals("换季清仓大甩卖！[p1000]", lines.get(0).text);
		assertEquals("全场五折，", lines.get(1).text);
		assertEquals("最后三天。", lines.get(2).text);
		assertEquals(text, lines.get(0).displayText + lines.get(1).displayText + lines.get(2).displayText);
	}
}
