/*
 * Reads registry keys through the registryjni native library. Each public call opens a native node
 * handle, uses it, and closes it in a finally block, so the handle is released even when a native
 * call throws.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.registry.KindleRegistry;

import java.util.HashMap;
import java.util.Map;

public class KindleRegistryImpl implements KindleRegistry {

    static {
        System.loadLibrary("registryjni");
    }

    public String get(final String path) {
        final long node = open();
        try {
            return getValue(node, path);
        } finally {
            close(node);
        }
    }

    public boolean exists(final String path) {
        final long node = open();
        try {
            return keyExists(node, path);
        } finally {
            close(node);
        }
    }

    /**
     * One handle serves the whole batch. Paths whose value is null get no entry in the map. A null
     * array throws before any handle is opened.
     */
    public Map get(final String[] paths) {
        final Map results = new HashMap(paths.length);
        final long node = open();
        try {
            String value;
            for (int i = 0; i < paths.length; i++) {
                value = getValue(node, paths[i]);
                if (value != null) {
                    results.put(paths[i], value);
                }
            }
            return results;
        } finally {
            close(node);
        }
    }

    private native static long open();
    private native static void close(long node);
    private native static boolean keyExists(long node, String path);
    private native static String getValue(long node, String path);
}
