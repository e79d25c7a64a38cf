/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface PerfUtils
{
    int enablePerfMode(String appName);
    int disablePerfMode(String appName);
    int bumpCpuFrequency(String appName, int timeout);
}
