/* Stand-in for the app's native "mad" library behind com.iflytek.codec.MP3PullDecoder (an Android-ABI .so that is not
   in the tree): a JNI shim over Debian's libmad that pulls MP3 bytes from a java.io.InputStream and pushes 16-bit
   little-endian PCM to a java.io.OutputStream. The build compiles it to libmad.so (see pom.xml). */
#include <jni.h>
#include <mad.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define IN_SIZE 8192

typedef struct {
	jobject in, out;
	volatile int stop;
	volatile jlong progress;
} decoder_t;

static decoder_t *dec(jlong h) { return (decoder_t *)(intptr_t)h; }

static short scale(mad_fixed_t s) {
	s += 1L << (MAD_F_FRACBITS - 16);
	if (s >= MAD_F_ONE) s = MAD_F_ONE - 1;
	else if (s < -MAD_F_ONE) s = -MAD_F_ONE;
	return (short)(s >> (MAD_F_FRACBITS + 1 - 16));
}

JNIEXPORT jlong JNICALL Java_com_iflytek_codec_MP3PullDecoder_initDecoder(JNIEnv *env, jclass c) {
	return (jlong)(intptr_t)calloc(1, sizeof(decoder_t));
}

static jboolean reg(JNIEnv *env, jobject *slot, jobject stream) {
	if (*slot) (*env)->DeleteGlobalRef(env, *slot);
	*slot = stream ? (*env)->NewGlobalRef(env, stream) : NULL;
	return *slot != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_iflytek_codec_MP3PullDecoder_registerInputStream(JNIEnv *env, jclass c, jlong h, jobject in) {
	return h ? reg(env, &dec(h)->in, in) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_iflytek_codec_MP3PullDecoder_registerOutputStream(JNIEnv *env, jclass c, jlong h, jobject out) {
	return h ? reg(env, &dec(h)->out, out) : JNI_FALSE;
}

/* Decodes until the input ends or stopDecode is called: 0 when done, -1 without streams, -2 on a decode error,
   -3 when a stream call threw. */
JNIEXPORT jint JNICALL Java_com_iflytek_codec_MP3PullDecoder_startDecode(JNIEnv *env, jclass c, jlong h) {
	decoder_t *d = dec(h);
	if (!d || !d->in || !d->out) return -1;
	jmethodID readId = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d->in), "read", "([BII)I");
	jmethodID writeId = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d->out), "write", "([BII)V");
	jbyteArray jin = (*env)->NewByteArray(env, IN_SIZE);
	jbyteArray jout = (*env)->NewByteArray(env, 1152 * 2 * 2);
	unsigned char buf[IN_SIZE + MAD_BUFFER_GUARD];
	short pcm[1152 * 2];
	struct mad_stream stream;
	struct mad_frame frame;
	struct mad_synth synth;
	int eof = 0, result = 0;
	jlong base = 0;
	mad_stream_init(&stream);
	mad_frame_init(&frame);
	mad_synth_init(&synth);
	d->stop = 0;
	d->progress = 0;
	while (!d->stop) {
		if (stream.buffer == NULL || stream.error == MAD_ERROR_BUFLEN) {
			size_t keep = 0;
			if (eof) break;
			if (stream.next_frame) {
				keep = stream.bufend - stream.next_frame;
				base += stream.next_frame - buf;
				memmove(buf, stream.next_frame, keep);
			}
			jint n = (*env)->CallIntMethod(env, d->in, readId, jin, 0, (jint)(IN_SIZE - keep));
			if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); result = -3; break; }
			if (n <= 0) {
				eof = 1;
				memset(buf + keep, 0, MAD_BUFFER_GUARD);
				n = MAD_BUFFER_GUARD;
			} else {
				(*env)->GetByteArrayRegion(env, jin, 0, n, (jbyte *)buf + keep);
			}
			mad_stream_buffer(&stream, buf, keep + n);
			stream.error = MAD_ERROR_NONE;
		}
		if (mad_frame_decode(&frame, &stream)) {
			if (MAD_RECOVERABLE(stream.error) || stream.error == MAD_ERROR_BUFLEN) continue;
			result = -2;
			break;
		}
		mad_synth_frame(&synth, &frame);
		int ch = synth.pcm.channels, len = synth.pcm.length, i, k;
		for (i = 0; i < len; i++)
			for (k = 0; k < ch; k++) pcm[i * ch + k] = scale(synth.pcm.samples[k][i]);
		unsigned char *bytes = (unsigned char *)pcm;
		for (i = 0; i < len * ch; i++) {
			short v = pcm[i];
			bytes[2 * i] = v & 0xff;
			bytes[2 * i + 1] = (v >> 8) & 0xff;
		}
		(*env)->SetByteArrayRegion(env, jout, 0, len * ch * 2, (jbyte *)pcm);
		(*env)->CallVoidMethod(env, d->out, writeId, jout, 0, len * ch * 2);
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); result = -3; break; }
		d->progress = base + (stream.next_frame - buf);
	}
	mad_synth_finish(&synth);
	mad_frame_finish(&frame);
	mad_stream_finish(&stream);
	(*env)->DeleteLocalRef(env, jin);
	(*env)->DeleteLocalRef(env, jout);
	return result;
}

JNIEXPORT jint JNICALL Java_com_iflytek_codec_MP3PullDecoder_stopDecode(JNIEnv *env, jclass c, jlong h) {
	if (!h) return -1;
	dec(h)->stop = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_iflytek_codec_MP3PullDecoder_unInitDecoder(JNIEnv *env, jclass c, jlong h) {
	decoder_t *d = dec(h);
	if (!d) return;
	reg(env, &d->in, NULL);
	reg(env, &d->out, NULL);
	free(d);
}

JNIEXPORT jlong JNICALL Java_com_iflytek_codec_MP3PullDecoder_getDecodeProgress(JNIEnv *env, jclass c, jlong h) {
	return h ? dec(h)->progress : 0;
}
