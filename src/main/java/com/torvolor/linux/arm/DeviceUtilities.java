/*
 * Wraps the natives of the devutils library, which is loaded when the class initializes. Every
 * public method is static synchronized, so only one thread at a time enters any of these natives.
 * Password char arrays become Strings before the native call, and null is passed through as null.
 */
package com.torvolor.linux.arm;

import java.util.StringTokenizer;

public class DeviceUtilities {

	static {
		System.loadLibrary("devutils");
	}

	public static final int ZERO = 0;

	public static synchronized boolean setPassword(char[] password) {
		return setPassword0(password == null ? null : new String(password));
	}

	public static synchronized boolean isValid(char[] password) {
		return isValid0(password == null ? null : new String(password));
	}

	public static synchronized boolean isEnabled() {
		return isEnabled0();
	}

	public static synchronized boolean setEnabled(boolean value) {
		return setEnabled0(value);
	}

	public static synchronized boolean setHint(String hint) {
		return setHint0(hint);
	}

	public static synchronized String getHint() {
		return getHint0();
	}

	/**
	 * message must be non-null. A multi-line message goes out as one native call per line, and
	 * StringTokenizer skips empty lines, so "a\n\nb" produces two calls.
	 */
	public static synchronized void syslog(int level, String message) {
		if (message.indexOf('\n') == -1) {
			syslog0(level, message);
		} else {
			StringTokenizer tok = new StringTokenizer(message, "\n");
			while (tok.hasMoreTokens()) {
				syslog0(level, tok.nextToken());
			}
		}
	}

	private native static boolean isEnabled0();

	private native static boolean isValid0(String password);

	private native static boolean setPassword0(String password);

	private native static boolean setEnabled0(boolean value);

	private native static boolean setHint0(String hint);

	private native static String getHint0();

	private native static void syslog0(int level, String message);
}
