/*
 * Stand-in for the host framework: times a piece of work and logs it when debug logging is on.
 */
package com.amazon.ebook.util.log;

public class Profiler
{
    private final Log log;
    private long start;

    public Profiler(String name)
    {
        log = Log.tm(name);
    }

    public void mark()
    {
        start = System.currentTimeMillis();
    }

    public void dump(String text)
    {
        if (Log.baL()) {
            log.debug(text + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
