/*
 * Exposes device capability lookups through a native library loaded when the class is first used.
 * Each query first runs native initialization; once it succeeds, a shared static flag skips it for
 * later calls.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DeviceCapability;
import com.amazon.ebook.util.log.C;
import com.amazon.ebook.util.log.d;

public class DeviceCapabilityImpl implements DeviceCapability
{
    private static final d LOGGER = d.CBb("DeviceCapability");
    private static final C INIT_FAILED = new C("DevcapInitFailed", null);
    private static boolean initialized = false;
    
    static
    {
     // Loading here lets the native methods below work before any constructor or query runs.
     System.loadLibrary( "devcapjni" );
    }

    /**
     * Create DeviceCapabilityImpl
     */
    public DeviceCapabilityImpl()
    {
        devcapInitialize();
    }

    public boolean devcapIsAvailable(String capabilityKey)
    {
        // Initialization failure yields false rather than an exception.
        if (!devcapInitialize()) return false;
        return devcapIsAvailableNative(capabilityKey);
    }

    public String devcapGetString(String capabilityKey, String key)
    {
        if (!devcapInitialize()) return null;
        return devcapGetValueNative(capabilityKey, key);
    }
    
    public int devcapGetInt(String capabilityKey, String key) throws NumberFormatException
    {
        // If initialization fails, the string is null and parseInt throws NumberFormatException.
        return Integer.parseInt(devcapGetString(capabilityKey, key));
    }

    private synchronized boolean devcapInitialize()
    {
        if (!initialized) { 
            // Only a result of 1 counts as failure, and the flag then stays false so the next call
            // retries.
            if( (devcapInitializeNative() == 1) ) {
                LOGGER.eoB(INIT_FAILED, null, "Error initializing devcap library");
                initialized = false;
                return false;
            }
        }
        initialized = true;
        return true;

    }

    private static native int devcapInitializeNative();
    
    private static native boolean devcapIsAvailableNative(String capabilityKey);

    private static native String devcapGetValueNative(String capabilityKey, String key);

}
