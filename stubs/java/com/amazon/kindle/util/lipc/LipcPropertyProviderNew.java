/*
 * Stand-in for the host framework: the newer form of a property provider on the IPC bus.
 */
package com.amazon.kindle.util.lipc;

public interface LipcPropertyProviderNew extends LipcPropertyProvider
{
}
