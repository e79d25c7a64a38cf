/*
 * Stands in for the device's performance mode library (PerfUtilsImpl): there is no perf mode or
 * CPU frequency to change here, so each request answers 0 (success).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_PerfUtilsImpl_enablePerfModeNative
	(JNIEnv *env, jclass cls, jstring app)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_PerfUtilsImpl_disablePerfModeNative
	(JNIEnv *env, jclass cls, jstring app)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_PerfUtilsImpl_bumpCpuFrequencyNative
	(JNIEnv *env, jclass cls, jstring app, jint timeout)
{
	return 0;
}
