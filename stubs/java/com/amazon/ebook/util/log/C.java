/*
 * Stand-in for the host framework: a log message id with the names of its arguments.
 */
package com.amazon.ebook.util.log;

public class C extends LogMessage
{
    public C(String id, String[] argNames)
    {
        super(id, argNames);
    }
}
