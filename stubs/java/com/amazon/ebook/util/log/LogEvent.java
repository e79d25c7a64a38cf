/*
 * Stand-in for the host framework: a log event id with the names of its arguments.
 */
package com.amazon.ebook.util.log;

public class LogEvent extends LogMessage
{
    public LogEvent(String id, String[] argNames)
    {
        super(id, argNames);
    }
}
