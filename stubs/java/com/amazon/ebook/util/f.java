/*
 * Stand-in for the host framework: the registry of default implementations.
 */
package com.amazon.ebook.util;

import java.util.HashMap;
import java.util.Map;

public class f
{
    private static final f instance = new f();

    private final Map defaults = new HashMap();

    public static f getInstance()
    {
        return instance;
    }

    /**
     * Makes the object the default implementation of each interface its class implements.
     */
    public synchronized void tib(Object impl) throws ClassNotFoundException
    {
        Class[] types = impl.getClass().getInterfaces();
        for (int i = 0; i < types.length; i++) {
            defaults.put(types[i], impl);
        }
    }

    public synchronized Object aHb(Class type)
    {
        return defaults.get(type);
    }
}
