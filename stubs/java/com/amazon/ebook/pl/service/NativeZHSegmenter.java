/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface NativeZHSegmenter
{
    int[] segmentText(String text, String localeStr);
}
