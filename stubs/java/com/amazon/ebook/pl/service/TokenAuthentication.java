/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.util.Map;

public interface TokenAuthentication
{
    int saveDeviceCredentials(String serialNumber, String deviceType, String dms);
    String[] getDeviceCredentials(String deviceType);
    String[] getAnonDeviceCredentials();
    Map getProxyHeaders(String url, String method, byte[] body, String deviceType);
    String getSignedDigest(byte[] data, String deviceType);
    void removeAllCredentails();
    void removeCredentials(String deviceType);
    void removeAnonCredentials();
}
