package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.NativeTinySegmenter;

public class NativeTinySegmenterImpl implements NativeTinySegmenter {

    @Override
    public synchronized int[] segmentText(String text) {
        // Synchronized so only one native segmentation call runs at a time on this instance.
        return segmentText0(text);
    }

    /**
     * Native entry point with the implementation of TinySegmenter for Japanese-language
     * segmentation.
     */
    private native static int[] segmentText0(String text);


    static {
        // Loaded at class initialization, before segmentText0 can be called.
        System.loadLibrary("tinysegmenterjni");
    }
}
