/*
 * Stand-in for the host framework: a failure on the IPC bus.
 */
package com.amazon.kindle.util.lipc;

public class LipcException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LipcException(String message)
    {
        super(message);
    }
}
