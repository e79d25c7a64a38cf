/*
 * Stand-in for the host framework: hands each log line to the writer, the handlers, or else stderr.
 */
package com.amazon.ebook.util.log;

import java.util.Iterator;

public class LogSystem
{
    private static LogWriter writer;

    public static synchronized void a(LogWriter logWriter)
    {
        writer = logWriter;
    }

    static void log(String name, String id, String[] args, String text, Throwable t)
    {
        LogWriter current;
        synchronized (LogSystem.class) {
            current = writer;
        }
        boolean handled = false;
        if (current != null) {
            current.write(name, id, args, text, t);
            handled = true;
        }
        synchronized (LogManager.handlers) {
            for (Iterator it = LogManager.handlers.iterator(); it.hasNext();) {
                ((StreamHandler) it.next()).publish(name, id, args, text, t);
                handled = true;
            }
        }
        if (!handled) {
            System.err.println(new LogFormatter().format(name, id, args, text, t));
        }
    }
}
