/*
 * Forwards perf-mode and CPU-frequency requests for a named context to the perfutilsjni native
 * library. Each method rejects a null name with IllegalArgumentException before any native call
 * and returns the native int result unchanged.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.PerfUtils;

/*
 * Perf enhancement utility
 */
public class PerfUtilsImpl implements PerfUtils {

    public int enablePerfMode(String appName)  {
        if (appName == null) {
            throw new IllegalArgumentException("Context name cannot be null");
        }
        return enablePerfModeNative(appName);
    }

    public int disablePerfMode(String appName) {
        if (appName == null) {
            throw new IllegalArgumentException("Context name cannot be null");
        }
        return disablePerfModeNative(appName);
    }

    public int bumpCpuFrequency(String appName, int timeout) {
        if (appName == null) {
            throw new IllegalArgumentException("Context name cannot be null");
        }
        // The timeout goes to the native side as given, with no range check here.
        return bumpCpuFrequencyNative(appName, timeout);
    }

    private static native int enablePerfModeNative(String appName);

    private static native int disablePerfModeNative(String appName);

    private static native int bumpCpuFrequencyNative(String appName, int timeout);

    static {
        System.loadLibrary("perfutilsjni");
    }
}
