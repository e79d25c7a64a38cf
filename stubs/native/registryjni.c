/*
 * Stands in for the device's registry library (registryjni). Opening a node reads the file named
 * by the environment variable REGISTRY_FILE; its key=value lines are the registry (no file, or no
 * variable, gives an empty one). Closing the node frees the text.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) JNICALL Java_com_torvolor_linux_arm_KindleRegistryImpl_##name

/* the value of key in the node's text and its length, or NULL */
static const char *find(JNIEnv *env, jlong node, jstring path, size_t *len)
{
    const char *line = (const char *) (intptr_t) node, *value = NULL;
    const char *key = (*env)->GetStringUTFChars(env, path, NULL);
    size_t k = strlen(key), n;

    while (line != NULL && *line != '\0' && value == NULL) {
        n = strcspn(line, "\r\n");
        if (n > k && strncmp(line, key, k) == 0 && line[k] == '=') {
            value = line + k + 1;
            *len = n - k - 1;
        }
        line += n;
        line += strspn(line, "\r\n");
    }
    (*env)->ReleaseStringUTFChars(env, path, key);
    return value;
}

JNIEXPORT jlong F(open)(JNIEnv *env, jclass cls)
{
    const char *name = getenv("REGISTRY_FILE");
    FILE *f = name != NULL ? fopen(name, "r") : NULL;
    char *text = NULL;
    size_t size = 0;

    if (f != NULL) {
        if (getdelim(&text, &size, '\0', f) < 0) {
            free(text);
            text = NULL;
        }
        fclose(f);
    }
    return (jlong) (intptr_t) text;
}

JNIEXPORT void F(close)(JNIEnv *env, jclass cls, jlong node)
{
    free((char *) (intptr_t) node);
}

JNIEXPORT jboolean F(keyExists)(JNIEnv *env, jclass cls, jlong node, jstring path)
{
    size_t len;
    return find(env, node, path, &len) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring F(getValue)(JNIEnv *env, jclass cls, jlong node, jstring path)
{
    size_t len;
    const char *value = find(env, node, path, &len);
    char *copy;
    jstring result;

    if (value == NULL)
        return NULL;
    copy = strndup(value, len);
    result = (*env)->NewStringUTF(env, copy);
    free(copy);
    return result;
}
