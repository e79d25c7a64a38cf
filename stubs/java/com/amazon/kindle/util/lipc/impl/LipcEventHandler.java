/*
 * Stand-in for the host framework: receives the raw events of the IPC bus.
 */
package com.amazon.kindle.util.lipc.impl;

import java.util.List;

public interface LipcEventHandler
{
    void fireRawEvent(List event);
}
