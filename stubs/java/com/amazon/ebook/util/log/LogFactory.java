/*
 * Stand-in for the host framework: makes loggers.
 */
package com.amazon.ebook.util.log;

public class LogFactory
{
    public static Logger createLogger(String name)
    {
        return Logger.getInstance(name);
    }
}
