/*
 * Stand-in for the host framework: the IPC service, which keeps the bundle context.
 */
package com.amazon.kindle.util.lipc.impl;

import org.osgi.framework.BundleContext;

public class LipcServiceImpl
{
    private static BundleContext context;

    public static void initialize(BundleContext bundleContext)
    {
        context = bundleContext;
    }
}
