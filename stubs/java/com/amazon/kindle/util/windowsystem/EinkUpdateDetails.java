/*
 * Stand-in for the host framework: the times of an e-ink update.
 */
package com.amazon.kindle.util.windowsystem;

public class EinkUpdateDetails
{
    private final long startTime;
    private final long endTime;

    public EinkUpdateDetails(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
