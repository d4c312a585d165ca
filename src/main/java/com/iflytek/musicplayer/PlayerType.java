/*
 * Type tags matched by each player's supportsType when items are routed.
 */
package com.iflytek.musicplayer;

public enum PlayerType {
	TypeNETTTS,
	TypeNORMusic,
	TypeLOCALTTS,
	TypeIFLYTTS
}
