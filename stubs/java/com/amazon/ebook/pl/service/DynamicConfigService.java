/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface DynamicConfigService
{
    String getDynamicConfigValue(String name);
    boolean setDynamicConfigValue(String name, String value);
    String getDynamicConfigValue(String name, boolean refresh);
}
