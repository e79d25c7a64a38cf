/*
 * Stands in for the device's jnimiscutil library (misc.Util). Syslog calls go to this machine's
 * syslog(3); makePathHidden takes away the group and other permissions; setSystemTime answers 0 and
 * leaves this machine's clock alone; drawBarcode, having no e-ink display, prints one line.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <syslog.h>
#include <sys/stat.h>

JNIEXPORT void JNICALL Java_com_torvolor_util_misc_Util_sysInitSyslog(JNIEnv *env, jclass cls, jstring ident)
{
    const char *c = (*env)->GetStringUTFChars(env, ident, NULL);
    openlog(strdup(c), 0, LOG_USER);
    (*env)->ReleaseStringUTFChars(env, ident, c);
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_misc_Util_sysSyslogEx(JNIEnv *env, jclass cls, jbyteArray buf, jint priority, jint len)
{
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    syslog(priority, "%.*s", (int) len, (char *) b);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_misc_Util_sysSyslog(JNIEnv *env, jclass cls, jbyteArray buf, jint priority)
{
    return Java_com_torvolor_util_misc_Util_sysSyslogEx(env, cls, buf, priority, (*env)->GetArrayLength(env, buf));
}

JNIEXPORT void JNICALL Java_com_torvolor_util_misc_Util_makePathHidden(JNIEnv *env, jclass cls, jstring path)
{
    struct stat st;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (stat(p, &st) == 0)
        chmod(p, st.st_mode & ~(S_IRWXG | S_IRWXO) & 07777);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_misc_Util_setSystemTime(JNIEnv *env, jclass cls, jint utcTimeInSecs)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_torvolor_util_misc_Util_drawBarcode(JNIEnv *env, jclass cls)
{
    printf("drawBarcode: no e-ink display here, nothing drawn\n");
    fflush(stdout);
}
