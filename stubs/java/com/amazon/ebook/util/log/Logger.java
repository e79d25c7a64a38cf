/*
 * Stand-in for the host framework: the logger of the older service provider.
 */
package com.amazon.ebook.util.log;

public class Logger
{
    public static final LogEvent EXCEPTION_CAUGHT = new LogEvent("ExceptionCaught", null);

    private final String name;

    private Logger(String name)
    {
        this.name = name;
    }

    public static Logger getInstance(String name)
    {
        return new Logger(name);
    }

    public void logInfo(String text)
    {
        LogSystem.log(name, "info", null, text, null);
    }

    public void logWarning(String text)
    {
        LogSystem.log(name, "warning", null, text, null);
    }

    public void logError(String text)
    {
        LogSystem.log(name, "error", null, text, null);
    }

    public void logException(String text, Throwable t)
    {
        LogSystem.log(name, "error", null, text, t);
    }

    public void logEvent(LogEvent event, String[] args, String text)
    {
        reportException(event, args, text, null);
    }

    public void reportError(LogEvent event, String[] args, String text)
    {
        reportException(event, args, text, null);
    }

    public void reportWarning(LogEvent event, String[] args, String text)
    {
        reportException(event, args, text, null);
    }

    public void reportException(LogEvent event, String[] args, String text, Throwable t)
    {
        LogSystem.log(name, event == null ? null : event.id, args, text, t);
    }
}
