/*
 * Passes thumbnail resize requests unchanged to a native routine in the extractorutiljni library,
 * which is loaded when the class initializes.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ExtractorUtilities;

public class ExtractorUtilitiesImpl implements ExtractorUtilities {

    static {
        System.loadLibrary("extractorutiljni");
    }

    public String resizeThumbnail(String image, int width, int height) {
        return resizeThumbnailNative(image, width, height);
    }

    private native static String resizeThumbnailNative(String image, int width, int height);

}
