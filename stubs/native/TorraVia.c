/*
 * Stand-in for the vendor's native library "TorraVia": the decoder and recorder behind
 * com.TorraVia.TorraVia_JNI.
 *
 * Video frames (stream index other than 3) come in the camera stand-in's format:
 *   "VKF1" (4 bytes), width (2 bytes, big-endian), height (2 bytes, big-endian),
 *   R, G, B (1 byte each) of the frame's solid colour.
 * Each one is turned into a width x height RGB_565 picture (16-bit pixels, little-endian, as
 * Bitmap.copyPixelsFromBuffer reads them) and handed to the callback given to JAL_StartPort,
 * int (int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, long nStamp, int nType,
 * int nUser), on the thread that fed the frame. Stream index 3 is audio PCM.
 *
 * Record file (JAL_StartRec .. JAL_StopRec), all numbers big-endian:
 *   "VKR1" (4 bytes), then per frame fed, video and audio alike:
 *   stream index (1 byte), key flag (1 byte), timestamp (8 bytes), length (4 bytes), bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PORTS 16
#define AUDIO_STREAM 3
#define FRAME_HEADER 11

typedef struct {
	int used;
	jobject target;
	jmethodID callback;
	jint user;
	FILE *rec;
} Port;

static Port ports[MAX_PORTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Port *port_at(jint port) {
	if (port < 0 || port >= MAX_PORTS || !ports[port].used) {
		return NULL;
	}
	return &ports[port];
}

static void close_rec(Port *p) {
	if (p->rec != NULL) {
		fclose(p->rec);
		p->rec = NULL;
	}
}

static void end_port(JNIEnv *env, Port *p) {
	close_rec(p);
	if (p->target != NULL) {
		(*env)->DeleteGlobalRef(env, p->target);
	}
	memset(p, 0, sizeof(*p));
}

static void put_be(unsigned char *out, uint64_t v, int n) {
	for (int i = n - 1; i >= 0; i--) {
		out[i] = (unsigned char) (v & 0xff);
		v >>= 8;
	}
}

static void write_rec(Port *p, jint stream, jint key, jlong ts, const jbyte *data, jsize len) {
	unsigned char head[14];
	head[0] = (unsigned char) stream;
	head[1] = (unsigned char) key;
	put_be(head + 2, (uint64_t) ts, 8);
	put_be(head + 10, (uint32_t) len, 4);
	if (fwrite(head, 1, sizeof(head), p->rec) != sizeof(head)
			|| (len > 0 && fwrite(data, 1, (size_t) len, p->rec) != (size_t) len)) {
		close_rec(p);
	}
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1Init(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1UnInit(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_PORTS; i++) {
		if (ports[i].used) {
			end_port(env, &ports[i]);
		}
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1StartPort(JNIEnv *env, jclass cls,
		jobject obj, jstring name, jint user) {
	if (obj == NULL || name == NULL) {
		return -1;
	}
	const char *method = (*env)->GetStringUTFChars(env, name, NULL);
	if (method == NULL) {
		return -1;
	}
	jclass objCls = (*env)->GetObjectClass(env, obj);
	jmethodID callback = (*env)->GetMethodID(env, objCls, method, "(I[BIIIJII)I");
	(*env)->ReleaseStringUTFChars(env, name, method);
	(*env)->DeleteLocalRef(env, objCls);
	if (callback == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jobject target = (*env)->NewGlobalRef(env, obj);
	if (target == NULL) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_PORTS; i++) {
		if (!ports[i].used) {
			ports[i].used = 1;
			ports[i].target = target;
			ports[i].callback = callback;
			ports[i].user = user;
			ports[i].rec = NULL;
			pthread_mutex_unlock(&lock);
			return i;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->DeleteGlobalRef(env, target);
	return -1;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1PutFramePort(JNIEnv *env, jclass cls,
		jint port, jint stream, jlong ts, jint key, jbyteArray data) {
	if (data == NULL) {
		return -1;
	}
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL) {
		return -1;
	}
	const unsigned char *in = (const unsigned char *) bytes;
	int video = stream != AUDIO_STREAM;
	int width = 0, height = 0;
	unsigned char r = 0, g = 0, b = 0;
	if (video) {
		if (len < FRAME_HEADER || memcmp(in, "VKF1", 4) != 0) {
			(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
			return -1;
		}
		width = (in[4] << 8) | in[5];
		height = (in[6] << 8) | in[7];
		r = in[8];
		g = in[9];
		b = in[10];
		if (width == 0 || height == 0 || (int64_t) width * height * 2 > INT32_MAX) {
			(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
			return -1;
		}
	}

	jobject target = NULL;
	jmethodID callback = NULL;
	jint user = 0;
	pthread_mutex_lock(&lock);
	Port *p = port_at(port);
	if (p != NULL) {
		if (p->rec != NULL) {
			write_rec(p, stream, key, ts, bytes, len);
		}
		if (video) {
			target = (*env)->NewLocalRef(env, p->target);
			callback = p->callback;
			user = p->user;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	if (p == NULL) {
		return -1;
	}
	if (!video) {
		return 0;
	}
	if (target == NULL) {
		return -1;
	}

	int64_t size = (int64_t) width * height * 2;
	jbyteArray pic = (*env)->NewByteArray(env, (jsize) size);
	if (pic == NULL) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, target);
		return -1;
	}
	unsigned char *px = (*env)->GetPrimitiveArrayCritical(env, pic, NULL);
	if (px == NULL) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, pic);
		(*env)->DeleteLocalRef(env, target);
		return -1;
	}
	unsigned int rgb565 = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
	unsigned char lo = (unsigned char) (rgb565 & 0xff), hi = (unsigned char) (rgb565 >> 8);
	for (int64_t i = 0; i < size; i += 2) {
		px[i] = lo;
		px[i + 1] = hi;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, pic, px, 0);

	(*env)->CallIntMethod(env, target, callback, port, pic, (jint) size, width, height, ts,
			stream, user);
	int result = 0;
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		result = -1;
	}
	(*env)->DeleteLocalRef(env, pic);
	(*env)->DeleteLocalRef(env, target);
	return result;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1StartRec(JNIEnv *env, jclass cls,
		jint port, jstring path) {
	if (path == NULL) {
		return -1;
	}
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	if (file == NULL) {
		return -1;
	}
	int result = -1;
	pthread_mutex_lock(&lock);
	Port *p = port_at(port);
	if (p != NULL) {
		close_rec(p);
		p->rec = fopen(file, "wb");
		if (p->rec != NULL) {
			if (fwrite("VKR1", 1, 4, p->rec) == 4) {
				result = 0;
			} else {
				close_rec(p);
			}
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, path, file);
	return result;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1StopRec(JNIEnv *env, jclass cls,
		jint port) {
	int result = -1;
	pthread_mutex_lock(&lock);
	Port *p = port_at(port);
	if (p != NULL && p->rec != NULL) {
		close_rec(p);
		result = 0;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_TorraVia_TorraVia_1JNI_JAL_1StopStream(JNIEnv *env, jclass cls,
		jint port) {
	int result = -1;
	pthread_mutex_lock(&lock);
	Port *p = port_at(port);
	if (p != NULL) {
		end_port(env, p);
		result = 0;
	}
	pthread_mutex_unlock(&lock);
	return result;
}
