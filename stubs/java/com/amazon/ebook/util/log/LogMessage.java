/*
 * Stand-in for the host framework: a log message id with the names of its arguments.
 */
package com.amazon.ebook.util.log;

public class LogMessage
{
    final String id;

    public LogMessage(String id, String[] argNames)
    {
        this.id = id;
    }
}
