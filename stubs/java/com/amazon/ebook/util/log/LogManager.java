/*
 * Stand-in for the host framework: keeps the log handlers.
 */
package com.amazon.ebook.util.log;

import java.util.ArrayList;
import java.util.List;

public class LogManager
{
    static final List handlers = new ArrayList();

    public static void addHandler(StreamHandler handler)
    {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }
}
