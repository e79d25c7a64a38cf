/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface DeviceCapability
{
    boolean devcapIsAvailable(String capabilityKey);
    String devcapGetString(String capabilityKey, String key);
    int devcapGetInt(String capabilityKey, String key) throws NumberFormatException;
}
