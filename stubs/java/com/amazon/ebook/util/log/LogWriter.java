/*
 * Stand-in for the host framework: a writer that the log system hands formatted lines.
 */
package com.amazon.ebook.util.log;

public abstract class LogWriter
{
    private final LogFormatter formatter;

    public LogWriter(LogFormatter formatter)
    {
        this.formatter = formatter;
    }

    void write(String name, String id, String[] args, String text, Throwable t)
    {
        doLog(formatter.format(name, id, args, text, t));
    }

    public abstract void doLog(String logStr);
}
