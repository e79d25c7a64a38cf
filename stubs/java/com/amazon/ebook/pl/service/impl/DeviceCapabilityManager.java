/*
 * Stand-in for the host framework: the shared device capability manager, answering through the platform.
 */
package com.amazon.ebook.pl.service.impl;

import com.amazon.ebook.pl.service.DeviceCapability;
import com.torvolor.linux.arm.DeviceCapabilityImpl;

public class DeviceCapabilityManager implements DeviceCapability
{
    private static DeviceCapabilityManager manager;

    private DeviceCapability platform;

    public static synchronized DeviceCapabilityManager aNr()
    {
        if (manager == null) {
            manager = new DeviceCapabilityManager();
        }
        return manager;
    }

    public boolean aNq()
    {
        return false;
    }

    private synchronized DeviceCapability platform()
    {
        if (platform == null) {
            platform = new DeviceCapabilityImpl();
        }
        return platform;
    }

    public boolean devcapIsAvailable(String capabilityKey)
    {
        return platform().devcapIsAvailable(capabilityKey);
    }

    public String devcapGetString(String capabilityKey, String key)
    {
        return platform().devcapGetString(capabilityKey, key);
    }

    public int devcapGetInt(String capabilityKey, String key)
    {
        return platform().devcapGetInt(capabilityKey, key);
    }
}
