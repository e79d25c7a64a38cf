/*
 * Log writer that hands each formatted line to DeviceUtilities.syslog with the fixed first
 * argument 176.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.util.log.LogFormatter;
import com.amazon.ebook.util.log.LogWriter;

public class OdotLogWriter extends LogWriter {
    
    /**
     * Create a new logger
     */
    public OdotLogWriter(LogFormatter logFormatter) {
        super(logFormatter);
    }

    @Override
    public void doLog(String logStr) {
        DeviceUtilities.syslog(176, logStr);
    }
}
