/*
 * Stands in for the device's metrics library (DeviceMetricsImpl): there is no metrics daemon
 * here, so each record is written as one line to stderr and answered with 0 (recorded).
 */
#include <jni.h>
#include <stdio.h>

/* Prints the fields, each as String.valueOf gives it, on one line after the label. */
static jint record(JNIEnv *env, const char *label, jobject *fields, int count)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf",
		"(Ljava/lang/Object;)Ljava/lang/String;");
	int i;
	fputs(label, stderr);
	for (i = 0; i < count; i++) {
		jstring s = (*env)->CallStaticObjectMethod(env, string, valueOf, fields[i]);
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		fprintf(stderr, " %s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
		(*env)->DeleteLocalRef(env, s);
	}
	fputc('\n', stderr);
	fflush(stderr);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceMetricsImpl_initCvmMetricsLipcNative
	(JNIEnv *env, jclass cls, jstring name)
{
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_DeviceMetricsImpl_recordDeviceMetricNative
	(JNIEnv *env, jclass cls, jstring domain, jstring group, jstring type, jint count,
	 jobject data, jint flags, jint minSize)
{
	jobject f[4];
	char label[80];
	f[0] = domain; f[1] = group; f[2] = type; f[3] = data;
	snprintf(label, sizeof label, "metric count=%d flags=%d minSize=%d", count, flags, minSize);
	return record(env, label, f, 4);
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_DeviceMetricsImpl_recordClickstreamMetricNative
	(JNIEnv *env, jclass cls, jstring event, jstring category, jobject data, jobject types)
{
	jobject f[4];
	f[0] = event; f[1] = category; f[2] = data; f[3] = types;
	return record(env, "clickstream", f, 4);
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_DeviceMetricsImpl_recordClickstreamMetricNativeUserOpt
	(JNIEnv *env, jclass cls, jstring event, jstring category, jobject data, jobject types)
{
	jobject f[4];
	f[0] = event; f[1] = category; f[2] = data; f[3] = types;
	return record(env, "clickstream-useropt", f, 4);
}
