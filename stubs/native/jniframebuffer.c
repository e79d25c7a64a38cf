/*
 * Stands in for the device's jniframebuffer library (FrameBufferJNI). There is no e-ink frame
 * buffer here: the DPI is fixed, the orientation is kept in memory, and screen updates do nothing;
 * an orientation outside 0..3, or a null rectangle array, throws FrameBufferException.
 */
#include <jni.h>

#define DPI 150

static jint orientation;

static void fail(JNIEnv *env, const char *message)
{
    jclass c = (*env)->FindClass(env, "com/torvolor/util/framebuffer/FrameBufferException");
    if (c != NULL)
        (*env)->ThrowNew(env, c, message);
}

static void rotate(JNIEnv *env, jint o)
{
    if (o < 0 || o > 3)
        fail(env, "invalid orientation");
    else
        orientation = o;
}

static void area(JNIEnv *env, jobjectArray rects)
{
    if (rects == NULL)
        fail(env, "no rectangles");
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_getDisplayDPI(JNIEnv *env, jclass cls)
{
    return DPI;
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_getDisplayOrientation(JNIEnv *env, jclass cls)
{
    return orientation;
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_rotateDisplay(JNIEnv *env, jclass cls, jint o)
{
    rotate(env, o);
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_rotateDisplayAndRestoreDisplayOnFlip(JNIEnv *env, jclass cls, jint o, jboolean repaint)
{
    rotate(env, o);
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_clearScreen(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_sendFullScreenUpdate__Z(JNIEnv *env, jclass cls, jboolean wait)
{
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_sendFullScreenUpdate__I(JNIEnv *env, jclass cls, jint waveform)
{
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_sendAreaUpdate__Z_3Ljava_awt_Rectangle_2(JNIEnv *env, jclass cls, jboolean wait, jobjectArray rects)
{
    area(env, rects);
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_sendAreaUpdate__I_3Ljava_awt_Rectangle_2(JNIEnv *env, jclass cls, jint waveform, jobjectArray rects)
{
    area(env, rects);
}

JNIEXPORT void JNICALL Java_com_torvolor_util_framebuffer_FrameBufferJNI_sendFXUpdate(JNIEnv *env, jclass cls, jint effect, jboolean release, jobjectArray rects)
{
    area(env, rects);
}
