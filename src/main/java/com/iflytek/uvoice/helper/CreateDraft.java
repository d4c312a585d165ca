package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * 退出创作页时保存的草稿：主播、背景音乐、文本和语速
 */
public class CreateDraft implements Serializable {
	public Speaker speaker;
	public BgMusic bgMusic;
	public SynthInfo synthInfo;
	public int speechRate;

	public CreateDraft(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int speechRate) {
		this.speaker = speaker;
		this.bgMusic = bgMusic;
		this.synthInfo = synthInfo;
		this.speechRate = speechRate;
	}
}
