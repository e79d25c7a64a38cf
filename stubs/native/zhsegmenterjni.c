/*
 * Stand-in for the device's Chinese word segmenter library: instead of its own segmenter it asks
 * ICU4C for the word boundaries of the text (break iterator for the locale passed, "zh" or
 * "zh-Hant") and returns every boundary, 0 and the text length included, as UTF-16 offsets.
 */
#include <jni.h>
#include <stdlib.h>
#include <unicode/ubrk.h>

JNIEXPORT jintArray JNICALL
Java_com_torvolor_linux_arm_NativeZHSegmenterImpl_segmentText0(JNIEnv *env, jclass cls, jstring text,
                                                              jstring localeStr)
{
    UErrorCode status = U_ZERO_ERROR;
    jsize len = (*env)->GetStringLength(env, text);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    const char *locale = (*env)->GetStringUTFChars(env, localeStr, NULL);
    UBreakIterator *bi = ubrk_open(UBRK_WORD, locale, (const UChar *) chars, len, &status);
    jint *breaks = malloc((len + 1) * sizeof(jint));
    jsize n = 0;
    jintArray result = NULL;
    int32_t pos;

    if (U_SUCCESS(status)) {
        for (pos = ubrk_first(bi); pos != UBRK_DONE; pos = ubrk_next(bi)) {
            breaks[n++] = pos;
        }
        result = (*env)->NewIntArray(env, n);
        (*env)->SetIntArrayRegion(env, result, 0, n, breaks);
    }
    ubrk_close(bi);
    free(breaks);
    (*env)->ReleaseStringChars(env, text, chars);
    (*env)->ReleaseStringUTFChars(env, localeStr, locale);
    return result;
}
