/*
 * Stand-in for the host framework: told when the framework has initialized.
 */
package com.amazon.kindle.restricted.runtime;

public interface FrameworkInitializedListener
{
    void onInitializationComplete();
}
