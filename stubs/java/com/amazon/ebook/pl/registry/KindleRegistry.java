/*
 * Stand-in for the host framework: the device registry interface.
 */
package com.amazon.ebook.pl.registry;

import java.util.Map;

public interface KindleRegistry
{
    String get(String path);
    boolean exists(String path);
    Map get(String[] paths);
}
