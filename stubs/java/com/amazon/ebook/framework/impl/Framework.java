/*
 * Stand-in for the host framework: the framework that the older service provider starts.
 */
package com.amazon.ebook.framework.impl;

import com.amazon.ebook.pl.h;
import com.amazon.ebook.util.log.Logger;

public class Framework
{
    private static final Logger logger = Logger.getInstance("Framework");

    private static h provider;

    /**
     * Logs that the framework started with the provider, keeps it, and returns.
     */
    public static void start(h serviceProvider)
    {
        provider = serviceProvider;
        logger.logInfo("Framework started with provider " + serviceProvider.getClass().getName());
    }
}
