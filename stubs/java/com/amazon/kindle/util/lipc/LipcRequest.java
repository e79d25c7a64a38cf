/*
 * Stand-in for the host framework: a request on the IPC bus.
 */
package com.amazon.kindle.util.lipc;

public interface LipcRequest
{
    LipcRequestType getType();
    String getSender();
    String getTargetServiceName();
    String getPropertyName();
    boolean isDynamic();
    Object getData();
}
