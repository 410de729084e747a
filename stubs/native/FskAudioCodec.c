/*
 * Stand-in for the vendor's native library "FskAudioCodec": the pairing sound behind
 * com.velravik.video.jni.FskAudioCodec.
 *
 * Sound: 16-bit mono PCM, little-endian bytes, 48000 Hz.
 *   lead-in: a 3000 Hz tone for 100 ms,
 *   frame:   sync 0x2D 0xD4, payload length (2 bytes, big-endian), payload,
 *            CRC-16/CCITT (poly 0x1021, start 0xFFFF) of length and payload (2 bytes, big-endian),
 *   each byte as 8 bits, most significant first, 5 ms per bit: 4000 Hz for 1, 6000 Hz for 0,
 *   then 20 ms of silence.
 * decode finds each lead-in, locks onto the sync word after it and hands every payload whose CRC
 * holds to identifyCallback(byte[]).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 48000
#define AMPLITUDE 16000.0
#define LEAD_FREQ 3000.0
#define LEAD_SAMPLES 4800
#define MARK_FREQ 4000.0
#define SPACE_FREQ 6000.0
#define BIT_SAMPLES 240
#define FADE_SAMPLES 96
#define TAIL_SAMPLES 960
#define SYNC0 0x2D
#define SYNC1 0xD4
#define SCAN_STEP 60
#define ALIGN_STEP 4
#define MAX_PAYLOAD 0xFFFF

static uint16_t crc16(const unsigned char *data, size_t len) {
	uint16_t crc = 0xFFFF;
	for (size_t i = 0; i < len; i++) {
		crc ^= (uint16_t) (data[i] << 8);
		for (int b = 0; b < 8; b++) {
			crc = (crc & 0x8000) ? (uint16_t) ((crc << 1) ^ 0x1021) : (uint16_t) (crc << 1);
		}
	}
	return crc;
}

static void put_sample(unsigned char *out, size_t i, double v) {
	int s = (int) lrint(v);
	if (s > 32767) {
		s = 32767;
	} else if (s < -32768) {
		s = -32768;
	}
	out[2 * i] = (unsigned char) (s & 0xff);
	out[2 * i + 1] = (unsigned char) ((s >> 8) & 0xff);
}

static void tone(unsigned char *out, size_t at, int count, double freq) {
	for (int i = 0; i < count; i++) {
		put_sample(out, at + i, AMPLITUDE * sin(2.0 * M_PI * freq * i / RATE));
	}
}

static void fade(unsigned char *out, size_t at, int in) {
	for (int i = 0; i < FADE_SAMPLES; i++) {
		size_t k = at + i;
		int16_t s = (int16_t) (out[2 * k] | (out[2 * k + 1] << 8));
		double g = in ? (double) i / FADE_SAMPLES : (double) (FADE_SAMPLES - i) / FADE_SAMPLES;
		put_sample(out, k, s * g);
	}
}

JNIEXPORT void JNICALL Java_com_velravik_video_jni_FskAudioCodec_init(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_velravik_video_jni_FskAudioCodec_uninit(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jbyteArray JNICALL Java_com_velravik_video_jni_FskAudioCodec_encode(JNIEnv *env,
		jobject thiz, jbyteArray inData) {
	if (inData == NULL) {
		return NULL;
	}
	jsize len = (*env)->GetArrayLength(env, inData);
	if (len > MAX_PAYLOAD) {
		return NULL;
	}
	size_t frameLen = 2 + 2 + (size_t) len + 2;
	unsigned char *frame = malloc(frameLen);
	if (frame == NULL) {
		return NULL;
	}
	frame[0] = SYNC0;
	frame[1] = SYNC1;
	frame[2] = (unsigned char) (len >> 8);
	frame[3] = (unsigned char) (len & 0xff);
	(*env)->GetByteArrayRegion(env, inData, 0, len, (jbyte *) (frame + 4));
	uint16_t crc = crc16(frame + 2, 2 + (size_t) len);
	frame[4 + len] = (unsigned char) (crc >> 8);
	frame[5 + len] = (unsigned char) (crc & 0xff);

	size_t bits = frameLen * 8;
	size_t samples = LEAD_SAMPLES + bits * BIT_SAMPLES + TAIL_SAMPLES;
	unsigned char *pcm = calloc(samples, 2);
	if (pcm == NULL) {
		free(frame);
		return NULL;
	}
	tone(pcm, 0, LEAD_SAMPLES, LEAD_FREQ);
	fade(pcm, 0, 1);
	size_t at = LEAD_SAMPLES;
	for (size_t i = 0; i < bits; i++) {
		int bit = (frame[i / 8] >> (7 - i % 8)) & 1;
		tone(pcm, at, BIT_SAMPLES, bit ? MARK_FREQ : SPACE_FREQ);
		at += BIT_SAMPLES;
	}
	fade(pcm, at - FADE_SAMPLES, 0);
	free(frame);

	jbyteArray out = (*env)->NewByteArray(env, (jsize) (samples * 2));
	if (out != NULL) {
		(*env)->SetByteArrayRegion(env, out, 0, (jsize) (samples * 2), (const jbyte *) pcm);
	}
	free(pcm);
	return out;
}

static double goertzel(const float *x, int n, double freq) {
	double coeff = 2.0 * cos(2.0 * M_PI * freq / RATE);
	double s1 = 0, s2 = 0;
	for (int i = 0; i < n; i++) {
		double s0 = x[i] + coeff * s1 - s2;
		s2 = s1;
		s1 = s0;
	}
	return s1 * s1 + s2 * s2 - coeff * s1 * s2;
}

static int is_lead(const float *x) {
	double energy = 0;
	for (int i = 0; i < BIT_SAMPLES; i++) {
		energy += (double) x[i] * x[i];
	}
	if (energy < BIT_SAMPLES * 100.0) {
		return 0;
	}
	return goertzel(x, BIT_SAMPLES, LEAD_FREQ) > 0.5 * BIT_SAMPLES * energy / 2.0;
}

static int read_byte(const float *x, long n, long at, long index) {
	int v = 0;
	for (int b = 0; b < 8; b++) {
		long start = at + (index * 8 + b) * BIT_SAMPLES;
		if (start < 0 || start + BIT_SAMPLES > n) {
			return -1;
		}
		int bit = goertzel(x + start, BIT_SAMPLES, MARK_FREQ) > goertzel(x + start, BIT_SAMPLES, SPACE_FREQ);
		v = (v << 1) | bit;
	}
	return v;
}

/* Reads a frame starting at sample at; returns its payload length, or -1. */
static long read_frame(const float *x, long n, long at, unsigned char *buf) {
	if (read_byte(x, n, at, 0) != SYNC0 || read_byte(x, n, at, 1) != SYNC1) {
		return -1;
	}
	int hi = read_byte(x, n, at, 2), lo = read_byte(x, n, at, 3);
	if (hi < 0 || lo < 0) {
		return -1;
	}
	long len = (hi << 8) | lo;
	if (at + (6 + len) * 8 * BIT_SAMPLES > n) {
		return -1;
	}
	buf[0] = (unsigned char) hi;
	buf[1] = (unsigned char) lo;
	for (long i = 0; i < len + 2; i++) {
		buf[2 + i] = (unsigned char) read_byte(x, n, at, 4 + i);
	}
	uint16_t crc = (uint16_t) ((buf[2 + len] << 8) | buf[3 + len]);
	return crc16(buf, 2 + (size_t) len) == crc ? len : -1;
}

JNIEXPORT void JNICALL Java_com_velravik_video_jni_FskAudioCodec_decode(JNIEnv *env, jobject thiz,
		jbyteArray inData) {
	if (inData == NULL) {
		return;
	}
	long n = (*env)->GetArrayLength(env, inData) / 2;
	if (n < BIT_SAMPLES) {
		return;
	}
	jbyte *bytes = (*env)->GetByteArrayElements(env, inData, NULL);
	if (bytes == NULL) {
		return;
	}
	float *x = malloc(sizeof(float) * (size_t) n);
	unsigned char *buf = malloc(4 + MAX_PAYLOAD);
	if (x == NULL || buf == NULL) {
		free(x);
		free(buf);
		(*env)->ReleaseByteArrayElements(env, inData, bytes, JNI_ABORT);
		return;
	}
	const unsigned char *in = (const unsigned char *) bytes;
	for (long i = 0; i < n; i++) {
		x[i] = (float) (int16_t) (in[2 * i] | (in[2 * i + 1] << 8));
	}
	(*env)->ReleaseByteArrayElements(env, inData, bytes, JNI_ABORT);

	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID callback = (*env)->GetMethodID(env, cls, "identifyCallback", "([B)V");
	(*env)->DeleteLocalRef(env, cls);
	if (callback == NULL) {
		free(x);
		free(buf);
		return;
	}

	long run = 0;
	long pos = 0;
	while (pos + BIT_SAMPLES <= n) {
		if (is_lead(x + pos)) {
			run++;
			pos += SCAN_STEP;
			continue;
		}
		if (run * SCAN_STEP < LEAD_SAMPLES / 2) {
			run = 0;
			pos += SCAN_STEP;
			continue;
		}
		run = 0;
		long last = pos - SCAN_STEP;
		long found = -1, len = -1;
		for (long at = last - BIT_SAMPLES / 2; at <= last + BIT_SAMPLES + BIT_SAMPLES / 2; at += ALIGN_STEP) {
			len = read_frame(x, n, at, buf);
			if (len >= 0) {
				found = at;
				break;
			}
		}
		if (found < 0) {
			pos += SCAN_STEP;
			continue;
		}
		jbyteArray result = (*env)->NewByteArray(env, (jsize) len);
		if (result == NULL) {
			break;
		}
		(*env)->SetByteArrayRegion(env, result, 0, (jsize) len, (const jbyte *) (buf + 2));
		(*env)->CallVoidMethod(env, thiz, callback, result);
		(*env)->DeleteLocalRef(env, result);
		if ((*env)->ExceptionCheck(env)) {
			break;
		}
		pos = found + (6 + len) * 8 * BIT_SAMPLES;
	}
	free(x);
	free(buf);
}

JNIEXPORT jint JNICALL Java_com_velravik_video_jni_FskAudioCodec_saveAsWavFile(JNIEnv *env,
		jobject thiz, jstring path, jbyteArray data) {
	if (path == NULL || data == NULL) {
		return -1;
	}
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	if (file == NULL) {
		return -1;
	}
	FILE *f = fopen(file, "wb");
	(*env)->ReleaseStringUTFChars(env, path, file);
	if (f == NULL) {
		return -1;
	}
	uint32_t len = (uint32_t) (*env)->GetArrayLength(env, data);
	unsigned char head[44];
	uint32_t fields[][2] = {
		{4, 36 + len}, {16, 16}, {20, 1 | (1 << 16)}, {24, RATE}, {28, RATE * 2},
		{32, 2 | (16 << 16)}, {40, len}
	};
	memcpy(head, "RIFF", 4);
	memcpy(head + 8, "WAVEfmt ", 8);
	memcpy(head + 36, "data", 4);
	for (size_t i = 0; i < sizeof(fields) / sizeof(fields[0]); i++) {
		uint32_t v = fields[i][1];
		for (int b = 0; b < 4; b++) {
			head[fields[i][0] + b] = (unsigned char) (v >> (8 * b));
		}
	}
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int ok = bytes != NULL && fwrite(head, 1, sizeof(head), f) == sizeof(head)
			&& fwrite(bytes, 1, len, f) == len;
	if (bytes != NULL) {
		(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	}
	if (fclose(f) != 0) {
		ok = 0;
	}
	return ok ? 0 : -1;
}
