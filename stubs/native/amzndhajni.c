/*
 * Stands in for the device's attestation library (AmznDHAImpl): there is no device key store
 * here, so the public key and certificate are plain fixed values, and the signature of the data
 * is a simple digest of the key and the data (four FNV-1a hashes, 32 bytes), not real crypto.
 */
#include <jni.h>
#include <string.h>

static const char key[] = "stand-in device public key";
static const char certificate[] =
	"-----BEGIN CERTIFICATE-----\nstand-in device certificate\n-----END CERTIFICATE-----\n";

static jbyteArray bytes(JNIEnv *env, const void *data, jsize len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, data);
	return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_torvolor_linux_arm_AmznDHAImpl_signDataNative
	(JNIEnv *env, jclass cls, jbyteArray in)
{
	jsize len = (*env)->GetArrayLength(env, in);
	jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
	unsigned char sig[32];
	int part, i, b;
	for (part = 0; part < 4; part++) {
		unsigned long long h = 14695981039346656037ULL ^ part;
		for (i = 0; i < (int)sizeof key - 1; i++)
			h = (h ^ (unsigned char)key[i]) * 1099511628211ULL;
		for (i = 0; i < len; i++)
			h = (h ^ (unsigned char)data[i]) * 1099511628211ULL;
		for (b = 0; b < 8; b++)
			sig[part * 8 + b] = h >> (8 * b);
	}
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	return bytes(env, sig, sizeof sig);
}

JNIEXPORT jbyteArray JNICALL Java_com_torvolor_linux_arm_AmznDHAImpl_getPublicKeyNative
	(JNIEnv *env, jclass cls)
{
	return bytes(env, key, sizeof key - 1);
}

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_AmznDHAImpl_getx509CertificatesNative
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, certificate);
}
