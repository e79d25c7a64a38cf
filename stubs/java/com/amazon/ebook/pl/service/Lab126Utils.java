/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface Lab126Utils
{
    long getSoftwareVersion();
    String getDeviceType();
    int setDeviceType(String deviceType);
    String getSoftwarePackageName();
}
