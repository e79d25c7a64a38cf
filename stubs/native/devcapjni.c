/*
 * Stands in for the device's capability library (DeviceCapabilityImpl): the capabilities are the
 * `key=value` lines of the file named by the environment variable DEVCAP_FILE, read when the
 * library is initialized. A capability is available when its own key has the value true; the
 * value of (capability, key) is the line `capability.key=value`.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct line { char *key, *value; struct line *next; };
static struct line *lines;

static const char *lookup(const char *key)
{
	struct line *l;
	for (l = lines; l; l = l->next)
		if (!strcmp(l->key, key))
			return l->value;
	return NULL;
}

/* Answers 1 when DEVCAP_FILE is unset or cannot be read, else 0 with its lines kept. */
JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_DeviceCapabilityImpl_devcapInitializeNative
	(JNIEnv *env, jclass cls)
{
	const char *path = getenv("DEVCAP_FILE");
	char buf[1024], *eq;
	FILE *f = path ? fopen(path, "r") : NULL;
	if (!f)
		return 1;
	while (fgets(buf, sizeof buf, f)) {
		struct line *l;
		buf[strcspn(buf, "\r\n")] = 0;
		if (!(eq = strchr(buf, '=')))
			continue;
		*eq = 0;
		l = malloc(sizeof *l);
		l->key = strdup(buf);
		l->value = strdup(eq + 1);
		l->next = lines;
		lines = l;
	}
	fclose(f);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_linux_arm_DeviceCapabilityImpl_devcapIsAvailableNative
	(JNIEnv *env, jclass cls, jstring capability)
{
	const char *c = (*env)->GetStringUTFChars(env, capability, NULL);
	const char *v = lookup(c);
	(*env)->ReleaseStringUTFChars(env, capability, c);
	return v && !strcmp(v, "true");
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_DeviceCapabilityImpl_devcapGetValueNative
	(JNIEnv *env, jclass cls, jstring capability, jstring key)
{
	const char *c = (*env)->GetStringUTFChars(env, capability, NULL);
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	char *full = malloc(strlen(c) + strlen(k) + 2);
	const char *v;
	sprintf(full, "%s.%s", c, k);
	v = lookup(full);
	free(full);
	(*env)->ReleaseStringUTFChars(env, capability, c);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return v ? (*env)->NewStringUTF(env, v) : NULL;
}
