/*
 * Synthesizes a long text into one audio file with the speech SDK, one piece at a time. start
 * splits the text into segments of at most 4000 characters, each paired with its own temporary
 * cache file, and creates the synthesizer. Its init callback applies the voice settings and starts
 * segment 0, and each successful completion starts the next segment. After the last segment the
 * segment files are copied into synthInfo.cacheFilePath on AppCache before onFinished. An init
 * failure or a synthesis error destroys the synthesizer and reports onFailed or onError.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;

import java.io.File;
import java.util.ArrayList;

public class TtsSynthesizer {
    private static String TAG = "TTSSynthesizeHelper";
    /**
     * onFailed reports an engine init failure, onError a synthesis error on a segment, and
     * onProgress the overall progress across all segments.
     */
    public interface SynthCallback {
        void onProgress(int value);
        void onFinished();
        void onError();
        void onFailed();
    }

    private SpeechSynthesizer synthesizer;
    private SynthCallback callback;
    private Context context;
    private SynthInfo synthInfo;

    //文本分段后的合成
    private ArrayList<String> textSegments;
    /**
     * Output file for each segment, at the same index as in textSegments.
     */
    private ArrayList<String> segmentFiles;
    /**
     * Index of the segment being synthesized; the listener reads it to compute progress and to
     * pick the next segment.
     */
    private int segmentIndex;

    public TtsSynthesizer(Context context, SynthCallback callback) {
        this.context = context;
        this.callback = callback;

        textSegments = new ArrayList<>();
        segmentFiles = new ArrayList<>();
    }

    /**
     * Calling it again does nothing, since the synthesizer reference is cleared.
     */
    public void destroy() {
        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }
    }

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.d(TAG, "InitListener init() code = " + i);
            // On failure the synthesizer is released at once and no segment is synthesized.
            if (i != ErrorCode.SUCCESS) {
                TtsSynthesizer.this.destroy();
                if (TtsSynthesizer.this.callback != null)
                    TtsSynthesizer.this.callback.onFailed();
            } else {
                TtsSynthesizer.this.applyParams();
                //删除目标文件，保证合成数据文件是由分段合成文件合并而来
                File target = new File(TtsSynthesizer.this.synthInfo.cacheFilePath);
                if (target.exists())
                    target.delete();

                TtsSynthesizer.this.segmentIndex = 0;
                TtsSynthesizer.this.synthesizeNext();
            }
        }
    };

    private SynthesizerListener synthListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
            int result = 0;
            //计算总的合成结果进度数值
            if (TtsSynthesizer.this.callback != null) {
                // Progress is the finished segments plus the current segment's share, in integer
                // math: with 3 segments, segmentIndex 1 and buffer progress 50, 1*100/3 = 33 plus
                // 50/3 = 16 gives 49.
                result = TtsSynthesizer.this.segmentIndex * 100 / TtsSynthesizer.this.textSegments.size();
                result += i / TtsSynthesizer.this.textSegments.size();

                TtsSynthesizer.this.callback.onProgress(result);
            }
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError == null) {
                // Segments are chained, so they are synthesized one at a time and in order.
                TtsSynthesizer.this.segmentIndex++;
                if (TtsSynthesizer.this.segmentIndex < TtsSynthesizer.this.textSegments.size()) {
                    TtsSynthesizer.this.synthesizeNext();
                } else {
                    //合成结束
                    TtsSynthesizer.this.copyToCache();
                    TtsSynthesizer.this.destroy();
                }
            } else {
                // An error on any segment ends the whole job: later segments are not synthesized
                // and no copy is made.
                if (TtsSynthesizer.this.callback != null)
                    TtsSynthesizer.this.callback.onError();

                TtsSynthesizer.this.destroy();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Needs speaking_text and cacheFilePath in synthInfo; synthesis begins only after the SDK's
     * init callback succeeds.
     */
    public void start(SynthInfo synthInfo) {
        this.synthInfo = synthInfo;
        this.splitText();

        this.synthesizer = SpeechSynthesizer.createSynthesizer(this.context, this.initListener);
    }

    private void synthesizeNext() {
        if (this.segmentIndex < this.textSegments.size()) {
            this.synthesizer.synthesizeToUri(this.textSegments.get(this.segmentIndex), this.segmentFiles.get(this.segmentIndex), synthListener);
        }
    }

    //文本分段，每段最大长度4000字符
    private void splitText() {
        if (StringUtils.isNotEmpty(this.synthInfo.speaking_text)) {
            String remainText = this.synthInfo.speaking_text;
            int segLength = 4000;
            // For example, 9000 characters give segments of 4000, 4000 and 1000, each with a new
            // random file under the cache path. Empty text gives no segments, so nothing is
            // synthesized after init.
            while (remainText.length() > segLength) {
                this.textSegments.add(remainText.substring(0, segLength));
                remainText = remainText.substring(segLength);

                this.segmentFiles.add(GlobalConfig.getInstance().getCachePath() + RandomUtil.generateId());
            }

            if (remainText.length() > 0) {
                this.textSegments.add(remainText);

                this.segmentFiles.add(GlobalConfig.getInstance().getCachePath() + RandomUtil.generateId());
            }
        }
    }

    //发音人参数
    private void applyParams() {
        if (this.synthesizer == null || this.synthInfo == null)
            return;

        // Clears previously set parameters before this job's are applied.
        this.synthesizer.setParameter(SpeechConstant.PARAMS, null);
        // Only engineType "cloud" selects the cloud engine; any other value selects the local
        // engine, which also needs the resource path.
        if ("cloud".equals(this.synthInfo.engineType)) {
            this.synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        } else {
            this.synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            this.synthesizer.setParameter(ResourceUtil.TTS_RES_PATH, this.synthInfo.ttsResPath);
        }

        this.synthesizer.setParameter(SpeechConstant.VOICE_NAME, this.synthInfo.speaker_mscname);
        this.synthesizer.setParameter(SpeechConstant.SPEED, this.synthInfo.speaking_rate);
        // Pitch and volume are fixed at 50, and the output format is PCM.
        this.synthesizer.setParameter(SpeechConstant.PITCH, "50");
        this.synthesizer.setParameter(SpeechConstant.VOLUME, "50");

        this.synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
        this.synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
        this.synthesizer.setParameter("ent", "x");
    }

    private void copyToCache() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                // Segment files are copied into the target in segment order, and a missing segment
                // file is skipped.
                for(String s : TtsSynthesizer.this.segmentFiles) {
                    if (FileUtils.exists(s)) {
                        FileUtils.copyFile(new File(s), new File(TtsSynthesizer.this.synthInfo.cacheFilePath), false, true);
                    }
                }

                if (TtsSynthesizer.this.callback != null)
                    TtsSynthesizer.this.callback.onFinished();
            }
        });
    }
}
