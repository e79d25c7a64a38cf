package com.torvolor.util.dns;

/**
 * JNI access to the system resolver.
 */
public class DNSResolver
{
    static
    {
        // A missing library makes the class's first use fail with UnsatisfiedLinkError.
        System.loadLibrary("jnidnsresolver");
    }

    /**
     * Re-initializes the system resolver.
     * 
     * @return <code>true</code> on success
     */
    public static native boolean resInit();
}
