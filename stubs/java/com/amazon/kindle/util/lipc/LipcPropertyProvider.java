/*
 * Stand-in for the host framework: a provider of a hash-array property on the IPC bus.
 */
package com.amazon.kindle.util.lipc;

import java.util.List;

public interface LipcPropertyProvider
{
    List accessHashArrayProperty(String property, List in);
}
