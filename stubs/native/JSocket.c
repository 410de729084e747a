/*
 * Stand-in for the vendor's native library "JSocket". LoginActivity loads it; no Java code calls
 * into it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
