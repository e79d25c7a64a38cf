/*
 * Stand-in for the host framework: the logger of the platform code.
 */
package com.amazon.ebook.util.log;

public class Log
{
    public static final LogMessage fuv = new LogMessage("Error", null);
    public static final LogMessage fut = new LogMessage("Warning", null);

    private final String name;

    private Log(String name)
    {
        this.name = name;
    }

    public static Log tm(String name)
    {
        return new Log(name);
    }

    /**
     * Debug logging is on only when the system property log.debug is true.
     */
    public static boolean baL()
    {
        return Boolean.getBoolean("log.debug");
    }

    public void debug(String text)
    {
        LogSystem.log(name, "debug", null, text, null);
    }

    public void info(String text)
    {
        LogSystem.log(name, "info", null, text, null);
    }

    public void error(String text)
    {
        LogSystem.log(name, "error", null, text, null);
    }

    public void a(LogMessage msg, String[] args, String text)
    {
        b(msg, args, text, null);
    }

    public void b(LogMessage msg, String[] args, String text, Throwable t)
    {
        LogSystem.log(name, msg == null ? null : msg.id, args, text, t);
    }

    public void b(int level, LogMessage msg, String[] args, String text, Throwable t)
    {
        b(msg, args, text, t);
    }

    public void c(LogMessage msg, String[] args, String text)
    {
        b(msg, args, text, null);
    }

    public void d(LogMessage msg, String[] args, String text, Throwable t)
    {
        b(msg, args, text, t);
    }

    public void i(LogMessage msg, String[] args, String text)
    {
        b(msg, args, text, null);
    }
}
