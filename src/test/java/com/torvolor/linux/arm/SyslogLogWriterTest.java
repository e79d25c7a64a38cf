/*
 * Runs main in a separate JVM and checks its output for syslog lines. Log writers must split a
 * multi-line message into one line each, and the utility calls send raw bytes.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertTrue;

import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogFormatter;
import com.amazon.ebook.util.log.LogSystem;
import com.amazon.ebook.util.log.SyslogFormatter;
import com.torvolor.ChildJvm;
import com.torvolor.util.misc.Util;

import org.junit.Test;

public class SyslogLogWriterTest {

    public static void main(String[] args) {
        LogSystem.a(new SyslogLogWriter(new SyslogFormatter()));
        Log.tm("T").error("one\ntwo");
        // Switches to a second writer from the device services, so both writers are covered in one
        // run.
        LogSystem.a(new DeviceServicesImpl().getOdotLogWriter(new LogFormatter()));
        Log.tm("T").error("three");
        Util.syslog("four".getBytes(), 6);
        Util.syslogWithPriority("fiveX".getBytes(), 6, 4);
    }

    @Test
    public void writersSendEachLineToSyslog() throws Exception {
        String r = ChildJvm.run(SyslogLogWriterTest.class.getName(), 60);
        // The output must start with exit code 0 and hold the messages in order, each after a
        // colon and space, with one and two on separate lines.
        assertTrue(r, r.startsWith("0\n") && r.matches("(?s).*: T.* one\n.*: two\n.*: T.* three\n.*: four\n.*: five\n.*"));
    }
}
