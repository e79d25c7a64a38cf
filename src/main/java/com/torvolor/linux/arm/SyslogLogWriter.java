/*
 * Log writer that hands each formatted line to DeviceUtilities.syslog with the fixed first
 * argument 0.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.util.log.LogFormatter;
import com.amazon.ebook.util.log.LogWriter;

public class SyslogLogWriter extends LogWriter {
    
    /**
     * Create a new logger
     */
    public SyslogLogWriter(LogFormatter logFormatter) {
        super(logFormatter);
    }

    @Override
    public void doLog(String logStr) {
        DeviceUtilities.syslog(0, logStr);
    }
}
