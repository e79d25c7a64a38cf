package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.NativeZHSegmenter;

/**
 * Native Zh Segmentation implementation
 */
public class NativeZHSegmenterImpl implements NativeZHSegmenter {

    /**
     * The native entry point for generating segmentation breaks for text in Chinese,
     * together with a locale specifier.
     */
    private native static int[] segmentText0(String text, String localeStr);

    /**
     * Synchronized so concurrent callers on this instance never enter the native segmenter
     * together.
     */
    @Override
    public synchronized int[] segmentText(String text, String localeStr){
        return segmentText0( text, localeStr );
    }

    /**
     * Load the segmentation library on class initialization.
     */
    static {
        System.loadLibrary("zhsegmenterjni");
    }

}
