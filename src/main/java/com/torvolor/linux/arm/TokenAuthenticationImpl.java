/*
 * Stores, reads and removes device credentials and produces request headers and signed digests, by
 * handing every call to a native library loaded when the class is initialized. Each public method
 * passes its arguments straight to a static native counterpart and returns its result unchanged,
 * so all credential state lives on the native side.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.TokenAuthentication;
import com.amazon.ebook.util.log.Log;

import java.util.Map;

public class TokenAuthenticationImpl implements TokenAuthentication {
	private static final Log LOG = Log.tm("TokenAuthenticationImpl");

	static {
        // If the library cannot be loaded, class initialization fails with an UnsatisfiedLinkError
        // and no instance can be created.
        System.loadLibrary("tokenauthjni");
    }
	
	public TokenAuthenticationImpl() {
		
	}

	public int saveDeviceCredentials(String serialNumber, String deviceType,
			String dms) {
		if(Log.baL()) {
			LOG.debug("saveDeviceCredentials: customerID="+dms);
		}
		// Returns the native status code unchanged; what its values mean is decided by the native
		// code.
		return saveDeviceCredentials0(serialNumber, deviceType, dms);
	}

	public String[] getDeviceCredentials(String deviceType) {
		return getDeviceCredentials0(deviceType);
	}

	public String[] getAnonDeviceCredentials() {
		return getAnonDeviceCredentials0();
	}

	public Map getProxyHeaders(String url, String method, byte[] body,
			String deviceType) {
		return getProxyHeaders0(url, method, body, deviceType);
	}

	public String getSignedDigest(byte[] data, String deviceType) {
		// The full array length is passed as the byte count, so the native side is told to use the
		// whole array; a null array throws NullPointerException before the native call is made.
		return getSignedDigest0(data, data.length, deviceType);
	}

	public void removeAllCredentails() {
		removeAllCredentials0();
	}

	public void removeCredentials(String deviceType) {
		removeCredentials0(deviceType);
	}

	public void removeAnonCredentials() {
		removeAnonCredentials0();
	}

	private static native int saveDeviceCredentials0(String serialNumber, 
			String deviceType, String dms);
	private static native String[] getDeviceCredentials0(String deviceType);
	private static native String[] getAnonDeviceCredentials0();
	private static native Map getProxyHeaders0(String url, String method,
			byte[] body, String deviceType);
	private static native String getSignedDigest0(byte[] stringToDigest,
			int bytesToDigest, String deviceType);
	private static native void removeAllCredentials0();
	private static native void removeCredentials0(String deviceType);
	private static native void removeAnonCredentials0();
}
