/*
 * Stand-in for the device's Chinese transliteration library: ICU4C's "Han-Latin" transliterator
 * turns the text's Han characters into Latin (pinyin).
 */
#include <jni.h>
#include <stdlib.h>
#include <unicode/utrans.h>

JNIEXPORT jstring JNICALL
Java_com_torvolor_linux_arm_ZHTransliteratorImpl_transHan2Latin0(JNIEnv *env, jclass cls, jstring zhText)
{
    static const UChar id[] = { 'H', 'a', 'n', '-', 'L', 'a', 't', 'i', 'n', 0 };
    UErrorCode status = U_ZERO_ERROR;
    UTransliterator *trans = utrans_openU(id, -1, UTRANS_FORWARD, NULL, 0, NULL, &status);
    jsize len = (*env)->GetStringLength(env, zhText);
    int32_t capacity = len * 8 + 16;
    int32_t length, limit;
    UChar *buf = NULL;
    jstring result = NULL;

    do {
        /* the text grows in place; on overflow start again with the length ICU asked for */
        if (status == U_BUFFER_OVERFLOW_ERROR) {
            capacity = length + 1;
            status = U_ZERO_ERROR;
        }
        buf = realloc(buf, capacity * sizeof(UChar));
        (*env)->GetStringRegion(env, zhText, 0, len, (jchar *) buf);
        length = limit = len;
        utrans_transUChars(trans, buf, &length, capacity, 0, &limit, &status);
    } while (status == U_BUFFER_OVERFLOW_ERROR);
    if (U_SUCCESS(status)) {
        result = (*env)->NewString(env, (const jchar *) buf, length);
    }
    free(buf);
    utrans_close(trans);
    return result;
}
