/*
 * Stands in for the device's connection utilities library (connutilsjni). The wireless and
 * bluetooth switches are kept in memory (wireless starts on, as this machine has its network;
 * bluetooth starts off) and the answers follow them: a connection is ensured (0, else 1) only
 * while its switch is on, the active interface is 1 (wireless) or 0 (none), the bluetooth state
 * and the audio mode are 1 while bluetooth is on, else 0. No bluetooth device is ever connected
 * and no network proxy is in use here; playback state and metadata updates are accepted (0).
 */
#include <jni.h>

static int wireless = 1;
static int bluetooth = 0;

#define F(name) JNICALL Java_com_torvolor_linux_arm_ConnectionUtilitiesImpl_##name

JNIEXPORT jboolean F(initializeConnUtilsNative)(JNIEnv *env, jclass cls, jstring name)
{
    return JNI_TRUE;
}

JNIEXPORT jint F(ensureConnectionNative)(JNIEnv *env, jclass cls, jint flags)
{
    return wireless ? 0 : 1;
}

JNIEXPORT jint F(ensureWifiConnectionNative)(JNIEnv *env, jclass cls, jint flags)
{
    return wireless ? 0 : 1;
}

JNIEXPORT jint F(getActiveInterfaceNative)(JNIEnv *env, jclass cls)
{
    return wireless;
}

JNIEXPORT jboolean F(showWifiNetworksNative)(JNIEnv *env, jclass cls)
{
    return wireless ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean F(showTurnOnDialogNative)(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean F(isAudibleAvailableNative)(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean F(usingAmzonNetworkProxyNative)(JNIEnv *env, jclass cls, jobject network)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean F(setWirelessSwitchStateNative)(JNIEnv *env, jclass cls, jboolean state)
{
    wireless = state ? 1 : 0;
    return JNI_TRUE;
}

JNIEXPORT jint F(getBluetoothStateNative)(JNIEnv *env, jclass cls)
{
    return bluetooth;
}

JNIEXPORT jint F(getCurrentAudioModeNative)(JNIEnv *env, jclass cls)
{
    return bluetooth;
}

JNIEXPORT jint F(setBluetoothSwitchNative)(JNIEnv *env, jclass cls, jboolean power)
{
    bluetooth = power ? 1 : 0;
    return 0;
}

JNIEXPORT jint F(ensureBluetoothConnectionNative)(JNIEnv *env, jclass cls, jint flags)
{
    return bluetooth ? 0 : 1;
}

JNIEXPORT jint F(updatePlaybackStateNative)(JNIEnv *env, jclass cls, jintArray info)
{
    return 0;
}

JNIEXPORT jint F(updateMetaDataNative)(JNIEnv *env, jclass cls, jobjectArray info, jintArray len)
{
    return 0;
}

JNIEXPORT jstring F(getActiveBtConnectionNative)(JNIEnv *env, jclass cls)
{
    return NULL;
}
