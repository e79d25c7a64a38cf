/*
 * Stand-in for the host framework: a log handler that writes each line to a stream.
 */
package com.amazon.ebook.util.log;

import java.io.IOException;
import java.io.Writer;

public class StreamHandler
{
    private final LogFormatter formatter;
    private final Writer out;

    public StreamHandler(LogFormatter formatter, Writer out)
    {
        this.formatter = formatter;
        this.out = out;
    }

    synchronized void publish(String name, String id, String[] args, String text, Throwable t)
    {
        try {
            out.write(formatter.format(name, id, args, text, t) + "\n");
            out.flush();
        } catch (IOException e) {
            System.err.println(formatter.format(name, id, args, text, e));
        }
    }
}
