package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 取得应用绑定的播放服务，尚未绑定好时返回null（同时发起绑定）
 */
public class PlayerHelper {

	public static PlayerService getPlayerService() {
		return UVoiceApplication.getInstance().getPlayerService();
	}
}
