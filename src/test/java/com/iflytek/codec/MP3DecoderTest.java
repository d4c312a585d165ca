package com.iflytek.codec;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MP3DecoderTest {
    @Test
    public void decodesMp3ToPcm() throws Exception {
        // one second of a tone, MPEG-2 layer III, 16 kHz mono 16 kbit/s: 72-byte frames of 576 samples
        byte[] mp3 = getClass().getResourceAsStream("tone.mp3").readAllBytes();
        MP3Decoder decoder = new MP3Decoder();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        decoder.setInputStream(new ByteArrayInputStream(mp3));
        decoder.setOutputStream(pcm);
        assertEquals(0, decoder.start());
        // Each 72-byte frame decodes to 576 16-bit samples, which is 1152 PCM bytes. A 7200-byte
        // file gives 100 frames and 115200 bytes; a trailing partial frame counts for nothing.
        assertEquals(mp3.length / 72 * 576 * 2, pcm.size());
        // Progress counts input bytes consumed, so it ends at the file length.
        assertEquals(mp3.length, decoder.getProgress());
        decoder.release();
    }
}
