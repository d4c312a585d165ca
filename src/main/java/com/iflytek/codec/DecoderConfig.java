/*
 * Holds decoder settings as a serializable bean. Sample rate, bit rate, gain and flags are stored
 * as given. setChannels also derives channelMode, and setLayer fixes both layer and bit depth
 * whatever its argument.
 */
package com.iflytek.codec;

import java.io.Serializable;

public class DecoderConfig implements Serializable {
	private int layer;
	private int sampleRate;
	private int channelMode;	
	/**
	 * channel number
	 */
	private int channels = 1;
	private int bitRate; // 比特率
	private int gain = 0;
	private int bitDepth;
	private int flags = 0;
	

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		
		
		if ( layer >= 16 )
		{
			this.layer = 2;
		}
		else
		{this.layer = 3;
		}
			
		// the value chosen above is always replaced by layer 2 with 16 bit depth
		this.layer = 2;
		this.bitDepth = 16;
		
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getChannelMode() {
		return channelMode;
	}

	/**
	 * A count of 2 or more maps to channelMode 3, and anything lower, including 0 or negatives,
	 * maps to 2; e.g. 1 channel gives mode 2 and 6 channels give mode 3.
	 */
	public void setChannels(int channels) {
		if (channels >= 2) {
			this.channelMode = 3;
		} else {
			this.channelMode = 2;
		}
		this.channels = channels;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}
}
