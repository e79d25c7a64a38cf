package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ProcessUtils;

/**
 * This class provides an interface to force the process to release some or all
 * unused memory in the heap back to the operating system.
 *
 */
public class ProcessUtilsImpl implements ProcessUtils {

    @Override
    public synchronized void releaseFreedMemory() {
        // Synchronized so only one release request runs at a time on this instance; dumpHeapStats
        // is not.
        releaseFreedMemoryNative();
    }

    @Override
    public void dumpHeapStats() {
        dumpHeapStatsNative();
    }

    private static native void releaseFreedMemoryNative();

    private static native void dumpHeapStatsNative();

    /**
     * Initializes the ICU library.
     */
    static native void nativeICULibInit();

    static {
        System.loadLibrary("processutilsjni");
    }
}
