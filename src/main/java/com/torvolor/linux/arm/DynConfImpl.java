/*
 * Reads and writes named dynamic configuration values through the dynconfjni native library. A
 * null name is rejected before any native call is made.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DynamicConfigService;

public class DynConfImpl implements DynamicConfigService {

	static {
		System.loadLibrary("dynconfjni");
	}

	public String getDynamicConfigValue(String name) {
		if (name == null)
			return null;
        // The one-argument read is the same as a read with refresh false.
        return getDynamicConfigValue(name, false);
	}

	public boolean setDynamicConfigValue(String name, String value) {
		if (name == null)
			return false;
		// Success means the native call returned 0; any other code yields false.
		return (setDynamicConfigValueNative(name, value) == 0);
	}

    public String getDynamicConfigValue(String name, boolean refresh) {
        if (name == null)
            return null;
        return getDynamicConfigValueNative(name, refresh);
    }

    private native static String getDynamicConfigValueNative(String name, boolean refresh);

	private native static int setDynamicConfigValueNative(String name,
			String value);

}
