/*
 * Stands in for the device's URL builder library (urlbuilderjni). URLs get their query parameters
 * URL-encoded (as application/x-www-form-urlencoded) after '?', or after '&' when the URL already
 * has a query. The global parameters and the headers are kept in memory in the order first set;
 * setting one to null removes it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

struct pair {
    char *key, *value;
    struct pair *next;
};

static struct pair *params, *headers;

struct buf {
    char *s;
    size_t len;
};

#define F(name) JNICALL Java_com_torvolor_linux_arm_URLBuilderImpl_##name

static void put(struct pair **list, const char *key, const char *value)
{
    struct pair *e;

    while (*list != NULL && strcmp((*list)->key, key) != 0)
        list = &(*list)->next;
    if ((e = *list) != NULL) {
        *list = e->next;
        free(e->key);
        free(e->value);
        free(e);
    }
    if (value != NULL) {
        e = malloc(sizeof *e);
        e->key = strdup(key);
        e->value = strdup(value);
        e->next = *list;
        *list = e;
    }
}

static void add(struct buf *b, const char *s, size_t n)
{
    b->s = realloc(b->s, b->len + n + 1);
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = '\0';
}

static void add_encoded(struct buf *b, const char *s)
{
    static const char hex[] = "0123456789ABCDEF";
    char esc[3] = { '%' };
    unsigned char c;

    for (; (c = *s) != '\0'; s++) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || strchr(".-*_", c) != NULL) {
            add(b, s, 1);
        } else if (c == ' ') {
            add(b, "+", 1);
        } else {
            esc[1] = hex[c >> 4];
            esc[2] = hex[c & 15];
            add(b, esc, 3);
        }
    }
}

static void add_param(struct buf *b, const char *key, const char *value)
{
    add(b, strchr(b->s, '?') != NULL ? "&" : "?", 1);
    add_encoded(b, key);
    add(b, "=", 1);
    add_encoded(b, value != NULL ? value : "");
}

/* starts a buffer with the base URL */
static struct buf start(JNIEnv *env, jstring base)
{
    struct buf b = { NULL, 0 };
    const char *s = (*env)->GetStringUTFChars(env, base, NULL);

    add(&b, s, strlen(s));
    (*env)->ReleaseStringUTFChars(env, base, s);
    return b;
}

static jstring finish(JNIEnv *env, struct buf *b)
{
    jstring result = (*env)->NewStringUTF(env, b->s);

    free(b->s);
    return result;
}

/* calls a method on o that answers an object */
static jobject call(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig, ...)
{
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    jobject result;
    va_list args;

    va_start(args, sig);
    result = (*env)->CallObjectMethodV(env, o, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, c);
    return result;
}

static jboolean more(JNIEnv *env, jobject it)
{
    jclass c = (*env)->FindClass(env, "java/util/Iterator");
    jboolean result = (*env)->CallBooleanMethod(env, it,
            (*env)->GetMethodID(env, c, "hasNext", "()Z"));

    (*env)->DeleteLocalRef(env, c);
    return result;
}

/* the text of o.toString() (free it), or NULL for null; drops the reference o */
static char *text(JNIEnv *env, jobject o)
{
    jstring s;
    const char *chars;
    char *copy;

    if (o == NULL)
        return NULL;
    s = call(env, o, "java/lang/Object", "toString", "()Ljava/lang/String;");
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, o);
    return copy;
}

static void update(JNIEnv *env, struct pair **list, jstring key, jstring value)
{
    char *k = text(env, key), *v = text(env, value);

    put(list, k, v);
    free(k);
    free(v);
}

static jobject new_map(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/util/HashMap");

    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void map_put(JNIEnv *env, jobject map, struct pair *e)
{
    jstring k = (*env)->NewStringUTF(env, e->key);
    jstring v = (*env)->NewStringUTF(env, e->value);

    (*env)->DeleteLocalRef(env, call(env, map, "java/util/Map", "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", k, v));
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, v);
}

JNIEXPORT jstring F(getUrlNative)(JNIEnv *env, jclass cls, jstring base, jobject map)
{
    struct buf b = start(env, base);
    jobject set = call(env, map, "java/util/Map", "entrySet", "()Ljava/util/Set;");
    jobject it = call(env, set, "java/util/Set", "iterator", "()Ljava/util/Iterator;");
    jobject entry;
    char *k, *v;

    while (more(env, it)) {
        entry = call(env, it, "java/util/Iterator", "next", "()Ljava/lang/Object;");
        k = text(env, call(env, entry, "java/util/Map$Entry", "getKey", "()Ljava/lang/Object;"));
        v = text(env, call(env, entry, "java/util/Map$Entry", "getValue", "()Ljava/lang/Object;"));
        add_param(&b, k != NULL ? k : "null", v);
        free(k);
        free(v);
        (*env)->DeleteLocalRef(env, entry);
    }
    return finish(env, &b);
}

JNIEXPORT jstring F(appendGlobalParamsToUrlNative)(JNIEnv *env, jclass cls, jstring base)
{
    struct buf b = start(env, base);
    struct pair *e;

    for (e = params; e != NULL; e = e->next)
        add_param(&b, e->key, e->value);
    return finish(env, &b);
}

JNIEXPORT jint F(updateGlobalParamNative)(JNIEnv *env, jclass cls, jstring key, jstring value)
{
    update(env, &params, key, value);
    return 0;
}

JNIEXPORT jint F(updateHeaderNative)(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    update(env, &headers, name, value);
    return 0;
}

JNIEXPORT jobject F(getAllAmazonHeadersNative)(JNIEnv *env, jclass cls)
{
    jobject map = new_map(env);
    struct pair *e;

    for (e = headers; e != NULL; e = e->next)
        map_put(env, map, e);
    return map;
}

JNIEXPORT jobject F(getHeadersNative)(JNIEnv *env, jclass cls, jobject list)
{
    jobject map = new_map(env);
    jobject it = call(env, list, "java/util/List", "iterator", "()Ljava/util/Iterator;");
    struct pair *e;
    char *name;

    while (more(env, it)) {
        name = text(env, call(env, it, "java/util/Iterator", "next", "()Ljava/lang/Object;"));
        for (e = headers; name != NULL && e != NULL && strcmp(e->key, name) != 0; e = e->next)
            ;
        if (name != NULL && e != NULL)
            map_put(env, map, e);
        free(name);
    }
    return map;
}
