/*
 * Stands in for the device's devutils library (DeviceUtilities). The password, its hint and the
 * enabled flag are kept in memory for the life of the process; syslog0 goes to this machine's
 * syslog(3), opened with LOG_PERROR so that each line also reaches the process's stderr.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <syslog.h>

static char *password;
static char *hint;
static jboolean enabled;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    openlog(NULL, LOG_PERROR, LOG_USER);
    return JNI_VERSION_1_4;
}

/* replaces *slot with a copy of s (NULL for a null string) */
static void keep(JNIEnv *env, char **slot, jstring s)
{
    const char *c;
    free(*slot);
    *slot = NULL;
    if (s == NULL)
        return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    *slot = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_isEnabled0(JNIEnv *env, jclass cls)
{
    return enabled;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_isValid0(JNIEnv *env, jclass cls, jstring s)
{
    const char *c;
    jboolean same;
    if (s == NULL || password == NULL)
        return s == NULL && password == NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    same = strcmp(c, password) == 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return same;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_setPassword0(JNIEnv *env, jclass cls, jstring s)
{
    keep(env, &password, s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_setEnabled0(JNIEnv *env, jclass cls, jboolean value)
{
    enabled = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_setHint0(JNIEnv *env, jclass cls, jstring s)
{
    keep(env, &hint, s);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_getHint0(JNIEnv *env, jclass cls)
{
    return hint == NULL ? NULL : (*env)->NewStringUTF(env, hint);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_DeviceUtilities_syslog0(JNIEnv *env, jclass cls, jint level, jstring message)
{
    const char *c = (*env)->GetStringUTFChars(env, message, NULL);
    syslog(level, "%s", c);
    (*env)->ReleaseStringUTFChars(env, message, c);
}
