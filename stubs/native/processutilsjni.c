/*
 * Stands in for the device's process utilities library (ProcessUtilsImpl) with this machine's
 * C library and ICU4C: malloc_trim(0) releases freed heap memory, malloc_stats() dumps the heap
 * statistics to stderr, and u_init initializes ICU.
 */
#include <jni.h>
#include <malloc.h>
#include <unicode/uclean.h>

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_ProcessUtilsImpl_releaseFreedMemoryNative
	(JNIEnv *env, jclass cls)
{
	malloc_trim(0);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_ProcessUtilsImpl_dumpHeapStatsNative
	(JNIEnv *env, jclass cls)
{
	malloc_stats();
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_ProcessUtilsImpl_nativeICULibInit
	(JNIEnv *env, jclass cls)
{
	UErrorCode status = U_ZERO_ERROR;
	u_init(&status);
}
