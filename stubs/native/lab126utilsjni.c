/*
 * Stands in for the device's software information library (Lab126UtilsImpl): a fixed software
 * version and package name; the device type is kept in memory as it is set (none until then).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *device_type;

JNIEXPORT jlong JNICALL Java_com_torvolor_linux_arm_Lab126UtilsImpl_getSoftwareVersionNative
	(JNIEnv *env, jclass cls)
{
	return 1;
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_Lab126UtilsImpl_getSoftwarePackageNameNative
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "linux-arm-standin");
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_Lab126UtilsImpl_getDeviceTypeNative
	(JNIEnv *env, jclass cls)
{
	return device_type ? (*env)->NewStringUTF(env, device_type) : NULL;
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_Lab126UtilsImpl_setDeviceTypeNative
	(JNIEnv *env, jclass cls, jstring type)
{
	free(device_type);
	device_type = NULL;
	if (type) {
		const char *t = (*env)->GetStringUTFChars(env, type, NULL);
		device_type = strdup(t);
		(*env)->ReleaseStringUTFChars(env, type, t);
	}
	return 0;
}
