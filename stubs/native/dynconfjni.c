/*
 * Stands in for the device's dynamic configuration library (DynConfImpl): the values set are kept
 * in memory by name and answered from there; refresh has nothing to reload.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

struct value { char *name, *text; struct value *next; };
static struct value *values;

static struct value *find(const char *name)
{
	struct value *v;
	for (v = values; v; v = v->next)
		if (!strcmp(v->name, name))
			return v;
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_DynConfImpl_getDynamicConfigValueNative
	(JNIEnv *env, jclass cls, jstring name, jboolean refresh)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	struct value *v = find(n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return v && v->text ? (*env)->NewStringUTF(env, v->text) : NULL;
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_DynConfImpl_setDynamicConfigValueNative
	(JNIEnv *env, jclass cls, jstring name, jstring text)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	struct value *v = find(n);
	if (!v) {
		v = calloc(1, sizeof *v);
		v->name = strdup(n);
		v->next = values;
		values = v;
	}
	(*env)->ReleaseStringUTFChars(env, name, n);
	free(v->text);
	v->text = NULL;
	if (text) {
		const char *t = (*env)->GetStringUTFChars(env, text, NULL);
		v->text = strdup(t);
		(*env)->ReleaseStringUTFChars(env, text, t);
	}
	return 0;
}
