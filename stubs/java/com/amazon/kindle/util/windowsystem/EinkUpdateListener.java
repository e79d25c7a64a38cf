/*
 * Stand-in for the host framework: a listener of e-ink updates.
 */
package com.amazon.kindle.util.windowsystem;

public interface EinkUpdateListener
{
}
