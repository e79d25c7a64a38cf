/*
 * Stands in for the device's jnidnsresolver library (DNSResolver): resInit is this machine's
 * res_init(3).
 */
#include <jni.h>
#include <netinet/in.h>
#include <resolv.h>

JNIEXPORT jboolean JNICALL Java_com_torvolor_util_dns_DNSResolver_resInit(JNIEnv *env, jclass cls)
{
    return res_init() == 0;
}
