/*
 * Stand-in for the host framework: the runtime framework, which counts as initialized here.
 */
package com.amazon.kindle.restricted.runtime;

public class Framework
{
    /**
     * The stand-in framework is initialized from the start, so the listener is told at once.
     */
    public static void addInitListener(FrameworkInitializedListener listener)
    {
        listener.onInitializationComplete();
    }
}
