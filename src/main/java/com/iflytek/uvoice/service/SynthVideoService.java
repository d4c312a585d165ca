/*
 * Builds a video and an audio track from the SynthParams passed by intent, then muxes the two into
 * one file and reports each stage through global broadcasts. Video and audio are produced on two
 * separate threads. Each records its outcome in a shared result flag and then calls the
 * synchronized mixAudioVideo, which muxes only once both flags show success. Video encoding uses
 * the MediaCodec-based VideoEncoder where allowed and falls back to MovUser otherwise, and encoder
 * progress arrives through onProgress.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.video.synth.AudioSynthesizer;
import com.iflytek.uvoice.create.video.synth.SynthParams;
import com.iflytek.uvoice.create.video.synth.VideoEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SynthVideoService extends Service implements VideoEncoder.ProgressListener {

	/**
	 * Flags shared by both worker threads: -1 means not finished, 1 succeeded, 2 failed.
	 */
	private int videoResult = -1;
	private int audioResult = -1;
	private String videoPath;
	private String audioPath;
	private String videoFormat;
	
	/**
	 * Copies the watermark asset into the cache directory only when isSynthOnce is true and the
	 * file is missing or empty; otherwise the file is left as it is. Copy errors are swallowed, so
	 * the same path is returned whether or not the copy succeeded.
	 */
	public static String getWatermarkPath(Context context, boolean isSynthOnce){
		String watermarkPath = GlobalConfig.getInstance().getCacheDir() + "watermark.png";
		File file = null;
		
		if(isSynthOnce){
			file = new File(watermarkPath);
			if(!file.exists() || file.length() <= 0){
				FileOutputStream fos;
				// An existing empty file is deleted before being rewritten.
				if(file.exists()){
					file.delete();
				}
				try {
					fos = new FileOutputStream(file);
					InputStream ins = context.getAssets().open("drawable/watermark.png");
					if(ins != null){
						byte[] b = new byte[1024];  
					    int len = 0;
					    while ((len = ins.read(b)) > 0)    
						fos.write(b, 0, len); 
					    fos.flush();
					    fos.close();
					    ins.close(); 
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
		
		return watermarkPath;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isSynthesize = intent != null && "synth".equals(intent.getStringExtra("action"));
		
		if(isSynthesize){
			SynthParams params = (SynthParams) intent.getSerializableExtra("synthparam");
			if(params != null){
				startSynth(params);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void startSynth(final SynthParams params){
		// Reset so that flags left by a previous run cannot trigger a mux for this one.
		videoResult = audioResult = -1;
		Runnable synthVideo = new Runnable() {
			
			@Override
			public void run() {
				// Scale passed to VideoEncoder: 640 / 1280 = 0.5. The MovUser path below uses 480
				// / 1280 = 0.375 instead.
				float scale = 640 / 1280.0f;
				videoFormat = "h264";
				
				String videoFileName = RandomUtil.randomName()+"." + videoFormat;
				videoPath = params.outputDir + videoFileName;
				long during = System.currentTimeMillis();
				
				VideoEncoder videoEncoder = null;
				boolean useMediaCodec;
				// useMediaCodec stays true only if the device is allowed and the encoder
				// initialises at 640 by 360. A failed init falls through to MovUser.
				if(useMediaCodec = isMediaCodecSupported()){
					videoEncoder = new VideoEncoder();
					useMediaCodec = videoEncoder.init(UVoiceApplication.getInstance(), 640, 360, SynthVideoService.this);
				}
				
				// Listeners learn which encoder path was chosen before encoding starts.
				Intent intent = new Intent("synthtype");
				intent.putExtra("mediacodec", useMediaCodec);
				sendBroadcast(intent);
				
				int makeResult;
				if(useMediaCodec){
					makeResult = videoEncoder.encode(params, scale, videoPath);
				}else{
					// The fallback writes AVI, so a fresh name with that extension replaces the
					// h264 one chosen above.
					videoFormat = "avi";
					videoFileName = RandomUtil.randomName()+"." + videoFormat;
					videoPath = params.outputDir + videoFileName;
					
					makeResult = MovUser.MakeVideo(params.imagePaths, params.captions, params.effects,
							params.segments, params.outputDir, videoFileName, "errmsg",
							params.title, getWatermarkPath(SynthVideoService.this, params.withWatermark), params.withWatermark, 480 / 1280.0f);
				}
				
				Log.e("", "synthvideo time = " + (System.currentTimeMillis() - during));
				
				// Either encoder returning 0 counts as success; any other code is treated as
				// failure.
				if(makeResult == 0){
					videoResult = 1;
				}else{
					videoResult = 2;
				}
				
				mixAudioVideo(params);
			}
		};
		new Thread(synthVideo).start();
		
		Runnable synthAudio = new Runnable() {
			
			@Override
			public void run() {
				long during = System.currentTimeMillis();
				
				AudioSynthesizer audioSynthesizer = new AudioSynthesizer();
				audioPath = audioSynthesizer.synthesize(params.audioTracks, params.segments, params.outputDir);
				
				Log.e("", "synthaudio time = " + (System.currentTimeMillis() - during));
				
				// A null or empty path from the synthesizer counts as audio failure.
				if(StringUtils.isNotEmpty(audioPath)){
					audioResult = 1;
				}else{
					audioResult = 2;
				}
				
				mixAudioVideo(params);
			}
		};
		new Thread(synthAudio).start();
	}
	
	//SPRD机型不使用硬编码合成视频
	private boolean isMediaCodecSupported(){
		boolean isSupported = false;
		
		if("SPRD".equals(Build.MANUFACTURER)){
			isSupported = false;
		}else {
			isSupported = true;
		}
		
		return isSupported;
	}
	
	private void sendVideoResult(int result){
		Intent intent = new Intent("synthvideo");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}
	
	/**
	 * Synchronized because both threads call it. The first to finish with success finds the other
	 * flag still -1 and does nothing. Flags are reset before muxing, so any later call finds them
	 * at -1 and does not mux again. Example: audio ends with 1 while video is -1, so nothing
	 * happens; video then ends with 1, so 0 is broadcast and the mux runs.
	 */
	private synchronized void mixAudioVideo(SynthParams params) {
		if (audioResult == 1 && videoResult == 1) {
			audioResult = videoResult = -1;
			long during = System.currentTimeMillis();
			
			sendVideoResult(0);
			AudioSynthesizer audioSynthesizer = new AudioSynthesizer();
			int result = audioSynthesizer.mux(audioPath, videoPath, params.outputDir,
					videoFormat, params.muxOption);
			
			Log.e("", "mix time = " + (System.currentTimeMillis() - during));
			
			sendMixResult(result);
			// Only a successful mux hands videoPath to the media scanner.
			if (result == 0) {
				FileUtils.scanMedia(videoPath);
			}
		}else if(audioResult == 2 || videoResult == 2){
			sendVideoResult(-1);
		}
	}
	
	private void sendMixResult(int result){
		Intent intent = new Intent("mix");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}

	@Override
	public void onProgress(int progress) {
		Intent intent = new Intent("updateprogress");
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}

}
