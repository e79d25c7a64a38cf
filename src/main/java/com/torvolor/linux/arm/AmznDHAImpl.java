/*
 * Loads the amzndhajni native library when the class initializes, then passes data-signing,
 * public-key and X.509 certificate requests straight to static native methods and returns their
 * results unchanged.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.AmznDHA;

public class AmznDHAImpl implements AmznDHA {

	static {
		System.loadLibrary("amzndhajni");
	}
        
	public byte[] signData(byte[] in) {
		return signDataNative(in);
	}
	
	public byte[] getPublicKey() {
		return getPublicKeyNative();
	}
	
	public String getx509Certificates() {
		return getx509CertificatesNative();
	}
	
	private native static byte[] signDataNative(byte[] in) ;
	private native static byte[] getPublicKeyNative() ;
	private native static String getx509CertificatesNative() ;

}
