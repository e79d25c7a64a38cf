/*
 * Stand-in for the device's X11 input-injection and e-ink library (NativeWindowSystemImplementation).
 * It drives this machine's X server (Xvfb under test): a display handle is an index into a table of
 * displays opened with XOpenDisplay, and pointer moves and button events go through XTest. There is
 * no e-ink panel here, so corner rounding, notching and flash triggers do nothing. A timer handle
 * keeps its start time (milliseconds since the epoch) and the end time is the time it is asked for;
 * one listener at a time is held.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/time.h>
#include <X11/Xlib.h>
#include <X11/extensions/XTest.h>

#define BUTTON_PRESS 1
#define BUTTON_RELEASE 2
#define BUTTON_CLICK 3

typedef struct {
    jlong start;
    int holdsListener;
} Timer;

static Display **displays;
static int displayCount;
static Timer **timers;
static int timerCount;
static jobject listener;

static jlong nowMillis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Finds a free slot in a table of pointers, growing it when all are taken. */
static int freeSlot(void ***table, int *count)
{
    int i;
    for (i = 0; i < *count; i++) {
        if ((*table)[i] == NULL) {
            return i;
        }
    }
    *table = realloc(*table, (*count + 1) * sizeof(void *));
    (*table)[*count] = NULL;
    return (*count)++;
}

static Display *display(jint handle)
{
    return handle >= 0 && handle < displayCount ? displays[handle] : NULL;
}

/* Timer handles are slot + 1, so 0 stays "no timer" for the caller. */
static Timer *timer(jint handle)
{
    return handle > 0 && handle <= timerCount ? timers[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_openXDisplay0(JNIEnv *env, jclass cls)
{
    Display *d = XOpenDisplay(NULL);
    int slot;
    if (d == NULL) {
        return -1;
    }
    slot = freeSlot((void ***) &displays, &displayCount);
    displays[slot] = d;
    return slot;
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_closeXDisplay0(JNIEnv *env, jclass cls,
        jint handle)
{
    Display *d = display(handle);
    if (d != NULL) {
        XCloseDisplay(d);
        displays[handle] = NULL;
    }
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_injectPointerMove0(JNIEnv *env, jclass cls,
        jint handle, jint x, jint y)
{
    Display *d = display(handle);
    if (d != NULL) {
        XTestFakeMotionEvent(d, -1, x, y, CurrentTime);
        XFlush(d);
    }
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_injectButtonEvent0(JNIEnv *env, jclass cls,
        jint handle, jint button, jint action)
{
    Display *d = display(handle);
    if (d == NULL) {
        return;
    }
    if (action == BUTTON_PRESS || action == BUTTON_CLICK) {
        XTestFakeButtonEvent(d, button, True, CurrentTime);
    }
    if (action == BUTTON_RELEASE || action == BUTTON_CLICK) {
        XTestFakeButtonEvent(d, button, False, CurrentTime);
    }
    XFlush(d);
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_roundWindowCorners0(JNIEnv *env, jclass cls,
        jint d, jlong w, jint blackOut, jint width, jint height, jint radius, jint flags)
{
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_notchWindow0(JNIEnv *env, jclass cls,
        jint d, jlong w, jint x, jint y0, jint y1, jint notchWidth, jint h0, jint h1, jint flags)
{
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_createFlashTrigger0(JNIEnv *env, jclass cls,
        jint d, jlong w, jint left, jint top, jint right, jint bottom, jint normal, jint flash,
        jint level, jint clientData, jint flags)
{
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_clearFlashTrigger0(JNIEnv *env, jclass cls,
        jint d, jlong w)
{
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_flashRegion0(JNIEnv *env, jclass cls,
        jint d, jlong w, jint left, jint top, jint right, jint bottom, jint waveform)
{
}

JNIEXPORT jint JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_startTimer0(JNIEnv *env, jclass cls,
        jint d, jobject l)
{
    Timer *t;
    int slot;
    if (listener != NULL) {
        return -1;
    }
    t = malloc(sizeof(Timer));
    t->start = nowMillis();
    t->holdsListener = l != NULL;
    if (l != NULL) {
        listener = (*env)->NewGlobalRef(env, l);
    }
    slot = freeSlot((void ***) &timers, &timerCount);
    timers[slot] = t;
    return slot + 1;
}

JNIEXPORT jobject JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_getEndTime0(JNIEnv *env, jclass cls,
        jint handle)
{
    Timer *t = timer(handle);
    jclass details = (*env)->FindClass(env, "com/amazon/kindle/util/windowsystem/EinkUpdateDetails");
    jmethodID init = (*env)->GetMethodID(env, details, "<init>", "(JJ)V");
    return (*env)->NewObject(env, details, init, t != NULL ? t->start : 0, nowMillis());
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_logPerf0(JNIEnv *env, jclass cls,
        jint handle, jstring identifier, jobject details)
{
    const char *id = identifier != NULL ? (*env)->GetStringUTFChars(env, identifier, NULL) : NULL;
    jlong start = 0, end = 0;
    if (details != NULL) {
        jclass c = (*env)->GetObjectClass(env, details);
        start = (*env)->GetLongField(env, details, (*env)->GetFieldID(env, c, "startTime", "J"));
        end = (*env)->GetLongField(env, details, (*env)->GetFieldID(env, c, "endTime", "J"));
    }
    printf("perf %s: start %lld end %lld (%lld ms)\n", id != NULL ? id : "", (long long) start,
           (long long) end, (long long) (end - start));
    fflush(stdout);
    if (id != NULL) {
        (*env)->ReleaseStringUTFChars(env, identifier, id);
    }
}

JNIEXPORT void JNICALL
Java_com_torvolor_linux_arm_NativeWindowSystemImplementation_freeHandle0(JNIEnv *env, jclass cls,
        jint handle)
{
    Timer *t = timer(handle);
    if (t == NULL) {
        return;
    }
    if (t->holdsListener) {
        (*env)->DeleteGlobalRef(env, listener);
        listener = NULL;
    }
    free(t);
    timers[handle - 1] = NULL;
}
