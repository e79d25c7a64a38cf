package com.torvolor.linux.arm;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Gathers the bytes written into lines and sends each line to syslog with the handler given; a
 * line ends at a newline, a flush or the close.
 */
public class LogOutputStream extends OutputStream
{
    private final int handler;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    /**
     * Writes with handler 0, as SyslogLogWriter does.
     */
    public LogOutputStream()
    {
        this(0);
    }

    public LogOutputStream(int handler)
    {
        this.handler = handler;
    }

    public synchronized void write(int b)
    {
        // The newline only ends the line. It is never part of the logged text.
        if (b == '\n') {
            flush();
        } else {
            line.write(b);
        }
    }

    public synchronized void flush()
    {
        // An empty line, as from two newlines in a row or a second flush, is never sent.
        if (line.size() > 0) {
            DeviceUtilities.syslog(handler, line.toString());
            line.reset();
        }
    }

    /**
     * Not synchronized itself, but the flush it calls is.
     */
    public void close()
    {
        flush();
    }
}
