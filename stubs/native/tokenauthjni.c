/*
 * Stands in for the device's token authentication library (TokenAuthenticationImpl): the
 * credentials (serial number, device type, token) are kept in memory per device type, those saved
 * without a device type being the anonymous ones. Proxy headers and signed digests are derived
 * from the inputs and the stored credentials with a simple FNV-1a digest, not real crypto; with no
 * credentials for the device type they are null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct cred { char *serial, *type, *token; struct cred *next; };
static struct cred *creds;

static char *dup(JNIEnv *env, jstring s)
{
	const char *c;
	char *d;
	if (!s)
		return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	d = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return d;
}

static jstring str(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* Whether two device types are the same, NULL matching only NULL. */
static int same(const char *a, const char *b)
{
	return a && b ? !strcmp(a, b) : a == b;
}

/* Unlinks and frees the credentials of that device type (NULL: the anonymous ones). */
static void drop(const char *type)
{
	struct cred **p = &creds, *c;
	while ((c = *p)) {
		if (same(c->type, type)) {
			*p = c->next;
			free(c->serial); free(c->type); free(c->token); free(c);
		} else
			p = &c->next;
	}
}

static struct cred *find(JNIEnv *env, jstring type)
{
	char *t = dup(env, type);
	struct cred *c;
	for (c = creds; c; c = c->next)
		if (same(c->type, t))
			break;
	free(t);
	return c;
}

static unsigned long long fnv(unsigned long long h, const void *p, size_t n)
{
	const unsigned char *b = p;
	while (n--)
		h = (h ^ *b++) * 1099511628211ULL;
	return h;
}

/* Digest of the credentials' token and serial number followed by the data. */
static unsigned long long seed(struct cred *c)
{
	unsigned long long h = fnv(14695981039346656037ULL, c->token, c->token ? strlen(c->token) : 0);
	return fnv(h, c->serial, c->serial ? strlen(c->serial) : 0);
}

static unsigned long long fnv_array(JNIEnv *env, unsigned long long h, jbyteArray a, jint n)
{
	jbyte *b;
	if (!a)
		return h;
	b = (*env)->GetByteArrayElements(env, a, NULL);
	h = fnv(h, b, n);
	(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
	return h;
}

static jstring hex(JNIEnv *env, unsigned long long h)
{
	char buf[17];
	snprintf(buf, sizeof buf, "%016llx", h);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_saveDeviceCredentials0
	(JNIEnv *env, jclass cls, jstring serial, jstring type, jstring token)
{
	struct cred *c = malloc(sizeof *c);
	c->type = dup(env, type);
	drop(c->type);
	c->serial = dup(env, serial);
	c->token = dup(env, token);
	c->next = creds;
	creds = c;
	return 0;
}

/* Answers { serial number, device type, token } as saved, or null. */
static jobjectArray credentials(JNIEnv *env, jstring type)
{
	struct cred *c = find(env, type);
	jobjectArray a;
	if (!c)
		return NULL;
	a = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, a, 0, str(env, c->serial));
	(*env)->SetObjectArrayElement(env, a, 1, str(env, c->type));
	(*env)->SetObjectArrayElement(env, a, 2, str(env, c->token));
	return a;
}

JNIEXPORT jobjectArray JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_getDeviceCredentials0
	(JNIEnv *env, jclass cls, jstring type)
{
	return credentials(env, type);
}

JNIEXPORT jobjectArray JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_getAnonDeviceCredentials0
	(JNIEnv *env, jclass cls)
{
	return credentials(env, NULL);
}

/* Headers: the serial number, the device type, and a digest of method, url and body. */
JNIEXPORT jobject JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_getProxyHeaders0
	(JNIEnv *env, jclass cls, jstring url, jstring method, jbyteArray body, jstring type)
{
	struct cred *c = find(env, type);
	jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
	jmethodID put = (*env)->GetMethodID(env, mapClass, "put",
		"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	jobject map;
	char *m, *u;
	unsigned long long h;
	if (!c)
		return NULL;
	m = dup(env, method);
	u = dup(env, url);
	h = fnv(seed(c), m, m ? strlen(m) + 1 : 0);
	h = fnv(h, u, u ? strlen(u) + 1 : 0);
	h = fnv_array(env, h, body, body ? (*env)->GetArrayLength(env, body) : 0);
	free(m);
	free(u);
	map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
	(*env)->CallObjectMethod(env, map, put, str(env, "x-device-serial"), str(env, c->serial));
	(*env)->CallObjectMethod(env, map, put, str(env, "x-device-type"), str(env, c->type));
	(*env)->CallObjectMethod(env, map, put, str(env, "x-request-digest"), hex(env, h));
	return map;
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_getSignedDigest0
	(JNIEnv *env, jclass cls, jbyteArray data, jint n, jstring type)
{
	struct cred *c = find(env, type);
	return c ? hex(env, fnv_array(env, seed(c), data, n)) : NULL;
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_removeAllCredentials0
	(JNIEnv *env, jclass cls)
{
	while (creds)
		drop(creds->type);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_removeCredentials0
	(JNIEnv *env, jclass cls, jstring type)
{
	char *t = dup(env, type);
	drop(t);
	free(t);
}

JNIEXPORT void JNICALL Java_com_torvolor_linux_arm_TokenAuthenticationImpl_removeAnonCredentials0
	(JNIEnv *env, jclass cls)
{
	drop(NULL);
}
