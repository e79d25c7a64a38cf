/*
 * Converts Han text to Latin script through a native library loaded at class initialization; calls
 * on one instance run one at a time.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ZHTransliterator;

public class ZHTransliteratorImpl implements ZHTransliterator {
	
	static {
        System.loadLibrary("zhtransliteratorjni");
    }
	
	public synchronized String transHan2Latin (String zhText)
	{
		return transHan2Latin0(zhText);
	}

	private static native String transHan2Latin0(String zhText);
}
