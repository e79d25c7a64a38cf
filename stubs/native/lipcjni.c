/*
 * Stands in for the device's IPC bus library (lipcjni). Instead of a bus between processes it keeps
 * one bus inside this process: connections with their service names, property providers filed under
 * (service, property), property values set under (service, property), and event subscriptions that
 * a posted event is handed to through LipcImpl.onEvent. One mutex guards it all; it is never held
 * while calling into Java, since a provider may call back into the bus.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct conn {
    jlong handle;
    char **names;
    int nnames;
    struct conn *next;
} conn;

typedef struct provider {
    jlong handle;
    char *prop;
    jobject ref;
    struct provider *next;
} provider;

typedef struct value {
    char *dst;
    char *prop;
    int isint;
    jint i;
    char *s;
    struct value *next;
} value;

typedef struct sub {
    jlong handle;
    char *event;
    char *target;
    jobject handler;
    struct sub *next;
} sub;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static conn *conns;
static provider *providers;
static value *values;
static sub *subs;
static jlong lastHandle;

static jclass lipcImpl, arrayList, lipcException;
static jmethodID onEvent, listNew, listAdd, listAddAll, accessHashArray;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass c;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    lipcImpl = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/torvolor/linux/arm/LipcImpl"));
    onEvent = (*env)->GetStaticMethodID(env, lipcImpl, "onEvent",
            "(JLjava/util/List;Lcom/amazon/kindle/util/lipc/impl/LipcEventHandler;)V");
    arrayList = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/util/ArrayList"));
    listNew = (*env)->GetMethodID(env, arrayList, "<init>", "()V");
    c = (*env)->FindClass(env, "java/util/List");
    listAdd = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    listAddAll = (*env)->GetMethodID(env, c, "addAll", "(Ljava/util/Collection;)Z");
    lipcException = (*env)->NewGlobalRef(env,
            (*env)->FindClass(env, "com/amazon/kindle/util/lipc/LipcException"));
    c = (*env)->FindClass(env, "com/amazon/kindle/util/lipc/LipcPropertyProvider");
    accessHashArray = (*env)->GetMethodID(env, c, "accessHashArrayProperty",
            "(Ljava/lang/String;Ljava/util/List;)Ljava/util/List;");
    return JNI_VERSION_1_6;
}

/* A malloc'd copy of a Java string, NULL for null. */
static char *copy(JNIEnv *env, jstring js)
{
    const char *c;
    char *s;
    if (js == NULL)
        return NULL;
    c = (*env)->GetStringUTFChars(env, js, NULL);
    s = strdup(c);
    (*env)->ReleaseStringUTFChars(env, js, c);
    return s;
}

static int same(const char *a, const char *b)
{
    return a == b || (a != NULL && b != NULL && strcmp(a, b) == 0);
}

static void fail(JNIEnv *env, const char *what, const char *a, const char *b)
{
    char msg[512];
    snprintf(msg, sizeof msg, "%s: %s %s", what, a ? a : "", b ? b : "");
    (*env)->ThrowNew(env, lipcException, msg);
}

static conn *findConn(jlong h)
{
    conn *c;
    for (c = conns; c != NULL; c = c->next)
        if (c->handle == h)
            return c;
    return NULL;
}

static int hasName(jlong h, const char *name)
{
    conn *c = findConn(h);
    int i;
    for (i = 0; c != NULL && i < c->nnames; i++)
        if (same(c->names[i], name))
            return 1;
    return 0;
}

static void addName(conn *c, char *name)
{
    c->names = realloc(c->names, (c->nnames + 1) * sizeof(char *));
    c->names[c->nnames++] = name;
}

/* The connection of h, or NULL with a LipcException thrown and the lock released. */
static conn *lockedConn(JNIEnv *env, jlong h)
{
    conn *c = findConn(h);
    if (c == NULL) {
        pthread_mutex_unlock(&lock);
        fail(env, "no such connection", NULL, NULL);
    }
    return c;
}

JNIEXPORT jlong JNICALL Java_com_torvolor_linux_arm_LipcImpl_open0(JNIEnv *env, jclass cls, jstring name)
{
    conn *c = calloc(1, sizeof(conn));
    addName(c, copy(env, name));
    pthread_mutex_lock(&lock);
    c->handle = ++lastHandle;
    c->next = conns;
    conns = c;
    pthread_mutex_unlock(&lock);
    return c->handle;
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_requestAlias0(JNIEnv *env, jclass cls,
        jlong h, jstring name)
{
    char *s = copy(env, name);
    conn *c;
    pthread_mutex_lock(&lock);
    if ((c = lockedConn(env, h)) == NULL) {
        free(s);
        return;
    }
    addName(c, s);
    pthread_mutex_unlock(&lock);
}

static void freeProvider(JNIEnv *env, provider *p)
{
    (*env)->DeleteGlobalRef(env, p->ref);
    free(p->prop);
    free(p);
}

static void freeSub(JNIEnv *env, sub *s)
{
    (*env)->DeleteGlobalRef(env, s->handler);
    free(s->event);
    free(s->target);
    free(s);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_close0(JNIEnv *env, jclass cls, jlong h)
{
    conn **cp, *c;
    provider **pp, *p;
    sub **sp, *s;
    int i;
    pthread_mutex_lock(&lock);
    if (lockedConn(env, h) == NULL)
        return;
    for (cp = &conns; (*cp)->handle != h; cp = &(*cp)->next)
        ;
    c = *cp;
    *cp = c->next;
    for (pp = &providers; (p = *pp) != NULL; )
        if (p->handle == h) {
            *pp = p->next;
            freeProvider(env, p);
        } else
            pp = &p->next;
    for (sp = &subs; (s = *sp) != NULL; )
        if (s->handle == h) {
            *sp = s->next;
            freeSub(env, s);
        } else
            sp = &s->next;
    pthread_mutex_unlock(&lock);
    for (i = 0; i < c->nnames; i++)
        free(c->names[i]);
    free(c->names);
    free(c);
}

static void registerProperty(JNIEnv *env, jlong h, jstring prop, jobject iface)
{
    provider *p = calloc(1, sizeof(provider));
    p->handle = h;
    p->prop = copy(env, prop);
    p->ref = (*env)->NewGlobalRef(env, iface);
    pthread_mutex_lock(&lock);
    if (lockedConn(env, h) == NULL) {
        freeProvider(env, p);
        return;
    }
    p->next = providers;
    providers = p;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_registerProperty0(JNIEnv *env, jclass cls,
        jlong h, jstring prop, jobject iface, jint accessFlags, jint propertyType)
{
    registerProperty(env, h, prop, iface);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_registerProperty1(JNIEnv *env, jclass cls,
        jlong h, jstring prop, jobject iface, jint accessFlags, jint propertyType)
{
    registerProperty(env, h, prop, iface);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_unregisterProperty0(JNIEnv *env, jclass cls,
        jlong h, jstring prop)
{
    char *name = copy(env, prop);
    provider **pp, *p;
    pthread_mutex_lock(&lock);
    for (pp = &providers; (p = *pp) != NULL; )
        if (p->handle == h && same(p->prop, name)) {
            *pp = p->next;
            freeProvider(env, p);
        } else
            pp = &p->next;
    pthread_mutex_unlock(&lock);
    free(name);
}

/* The provider filed under (dst, prop) answers; the newest filing wins. */
static jobject access(JNIEnv *env, jstring dst, jstring prop, jobject in)
{
    char *d = copy(env, dst), *n = copy(env, prop);
    provider *p;
    jobject ref = NULL;
    pthread_mutex_lock(&lock);
    for (p = providers; p != NULL && ref == NULL; p = p->next)
        if (same(p->prop, n) && hasName(p->handle, d))
            ref = (*env)->NewLocalRef(env, p->ref);
    pthread_mutex_unlock(&lock);
    if (ref == NULL)
        fail(env, "no provider for", d, n);
    free(d);
    free(n);
    if (ref == NULL)
        return NULL;
    return (*env)->CallObjectMethod(env, ref, accessHashArray, prop, in);
}

JNIEXPORT jobject JNICALL Java_com_torvolor_linux_arm_LipcImpl_accessProperty0(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dst, jstring prop, jobject in, jboolean isDynamic)
{
    return access(env, dst, prop, in);
}

JNIEXPORT jobject JNICALL Java_com_torvolor_linux_arm_LipcImpl_accessDynamicProperty0(JNIEnv *env,
        jclass cls, jlong h, jstring dst, jstring prop, jobject in)
{
    return access(env, dst, prop, in);
}

/* The value of that kind set under (dst, prop); call with the lock held. */
static value *findValue(const char *d, const char *n, int isint)
{
    value *v;
    for (v = values; v != NULL; v = v->next)
        if (v->isint == isint && same(v->dst, d) && same(v->prop, n))
            return v;
    return NULL;
}

static void setValue(JNIEnv *env, jstring dst, jstring prop, int isint, jint i, jstring s)
{
    char *d = copy(env, dst), *n = copy(env, prop), *str = copy(env, s);
    value *v;
    pthread_mutex_lock(&lock);
    if ((v = findValue(d, n, isint)) == NULL) {
        v = calloc(1, sizeof(value));
        v->dst = d;
        v->prop = n;
        v->isint = isint;
        v->next = values;
        values = v;
        d = n = NULL;
    }
    free(v->s);
    v->i = i;
    v->s = str;
    pthread_mutex_unlock(&lock);
    free(d);
    free(n);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_setProperty0__JLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2IZ(
        JNIEnv *env, jclass cls, jlong h, jstring src, jstring dst, jstring prop, jint val, jboolean isDynamic)
{
    setValue(env, dst, prop, 1, val, NULL);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_setProperty0__JLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(
        JNIEnv *env, jclass cls, jlong h, jstring src, jstring dst, jstring prop, jstring val, jboolean isDynamic)
{
    setValue(env, dst, prop, 0, 0, val);
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_LipcImpl_getIntProperty0(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dst, jstring prop, jboolean isDynamic)
{
    char *d = copy(env, dst), *n = copy(env, prop);
    value *v;
    jint i = 0;
    pthread_mutex_lock(&lock);
    if ((v = findValue(d, n, 1)) != NULL)
        i = v->i;
    pthread_mutex_unlock(&lock);
    if (v == NULL)
        fail(env, "no int property", d, n);
    free(d);
    free(n);
    return i;
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_LipcImpl_getStringProperty0(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dst, jstring prop, jboolean isDynamic)
{
    char *d = copy(env, dst), *n = copy(env, prop), *s = NULL;
    value *v;
    jstring js;
    pthread_mutex_lock(&lock);
    if ((v = findValue(d, n, 0)) != NULL && v->s != NULL)
        s = strdup(v->s);
    pthread_mutex_unlock(&lock);
    if (v == NULL)
        fail(env, "no string property", d, n);
    free(d);
    free(n);
    if (s == NULL)
        return NULL;
    js = (*env)->NewStringUTF(env, s);
    free(s);
    return js;
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_subscribeTo0(JNIEnv *env, jclass cls,
        jlong h, jstring event, jstring target, jobject handler)
{
    sub *s = calloc(1, sizeof(sub));
    s->handle = h;
    s->event = copy(env, event);
    s->target = copy(env, target);
    s->handler = (*env)->NewGlobalRef(env, handler);
    pthread_mutex_lock(&lock);
    if (lockedConn(env, h) == NULL) {
        freeSub(env, s);
        return;
    }
    s->next = subs;
    subs = s;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_unsubscribeFrom0(JNIEnv *env, jclass cls,
        jlong h, jstring event, jstring target)
{
    char *e = copy(env, event), *t = copy(env, target);
    sub **sp, *s;
    pthread_mutex_lock(&lock);
    for (sp = &subs; (s = *sp) != NULL; )
        if (s->handle == h && same(s->event, e) && same(s->target, t)) {
            *sp = s->next;
            freeSub(env, s);
        } else
            sp = &s->next;
    pthread_mutex_unlock(&lock);
    free(e);
    free(t);
}

/*
 * Each subscription to (a name of h, event) gets its own list [source, event, payload items...];
 * the source is the poster's service name.
 */
JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_LipcImpl_postEvent0(JNIEnv *env, jclass cls,
        jlong h, jstring event, jobject payload)
{
    char *e = copy(env, event), *source;
    conn *c;
    sub *s;
    jlong *handles = NULL;
    jobject *handlers = NULL;
    int n = 0, i;
    jstring js;
    jobject list;
    pthread_mutex_lock(&lock);
    if ((c = lockedConn(env, h)) == NULL) {
        free(e);
        return;
    }
    source = strdup(c->names[0]);
    for (s = subs; s != NULL; s = s->next)
        if (same(s->event, e) && hasName(h, s->target)) {
            handles = realloc(handles, (n + 1) * sizeof(jlong));
            handlers = realloc(handlers, (n + 1) * sizeof(jobject));
            handles[n] = s->handle;
            handlers[n++] = (*env)->NewLocalRef(env, s->handler);
        }
    pthread_mutex_unlock(&lock);
    js = (*env)->NewStringUTF(env, source);
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        list = (*env)->NewObject(env, arrayList, listNew);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallBooleanMethod(env, list, listAdd, js);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallBooleanMethod(env, list, listAdd, event);
        if (!(*env)->ExceptionCheck(env) && payload != NULL)
            (*env)->CallBooleanMethod(env, list, listAddAll, payload);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallStaticVoidMethod(env, lipcImpl, onEvent, handles[i], list, handlers[i]);
        (*env)->DeleteLocalRef(env, list);
        (*env)->DeleteLocalRef(env, handlers[i]);
    }
    free(handles);
    free(handlers);
    free(source);
    free(e);
}
