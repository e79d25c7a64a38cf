/*
 * Stand-in for the device's Japanese word segmenter library: instead of its own segmenter it asks
 * ICU4C for the word boundaries of the text (break iterator for locale "ja") and returns every
 * boundary, 0 and the text length included, as UTF-16 offsets.
 */
#include <jni.h>
#include <stdlib.h>
#include <unicode/ubrk.h>

JNIEXPORT jintArray JNICALL
Java_com_torvolor_linux_arm_NativeTinySegmenterImpl_segmentText0(JNIEnv *env, jclass cls, jstring text)
{
    UErrorCode status = U_ZERO_ERROR;
    jsize len = (*env)->GetStringLength(env, text);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    UBreakIterator *bi = ubrk_open(UBRK_WORD, "ja", (const UChar *) chars, len, &status);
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
    return result;
}
