/*
 * Reads the device type, software version and software package name, and sets the device type.
 * Each call is forwarded unchanged to a native in the lab126utilsjni library, which is loaded when
 * the class initializes.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.Lab126Utils;

public class Lab126UtilsImpl implements Lab126Utils {

    static {
        System.loadLibrary("lab126utilsjni");
    }


    public long getSoftwareVersion() {
        return getSoftwareVersionNative();
    }

    public String getDeviceType() {
        return getDeviceTypeNative();
    }

    private native static String getDeviceTypeNative();
    private native static long getSoftwareVersionNative();
    private native static String getSoftwarePackageNameNative();
    private native static int setDeviceTypeNative(String deviceType);

    public int setDeviceType(String deviceType) {
        // The native status code is returned as is.
        return setDeviceTypeNative(deviceType);
    }

    public String getSoftwarePackageName() {
        return getSoftwarePackageNameNative();
    }
}
