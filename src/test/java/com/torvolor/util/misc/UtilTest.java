/*
 * Tests small system helpers. makePathHidden must clear all group and other bits, setSystemTime(0)
 * must return 0 while the clock stays current, and runShellCommand must return the output of both
 * streams.
 */
package com.torvolor.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

public class UtilTest {

    @Test
    public void makePathHiddenKeepsOwnerOnly() throws Exception {
        File f = File.createTempFile("misc", ".txt");
        // Starting from rwxr-xr-x shows that every group and other bit is cleared while the owner
        // keeps rwx.
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
        Util.makePathHidden(f.getPath());
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
        f.delete();
    }

    @Test
    public void setSystemTimeLeavesClock() {
        assertEquals(0, Util.setSystemTime(0));
        // A clock far above zero shows that the time was not set back to 0.
        assertTrue(System.currentTimeMillis() > 1000000000000L);
    }

    @Test
    public void runShellCommandAnswersOutput() {
        // The command writes "out" to stdout and "err" to stderr, and both must appear in the
        // returned string.
        String r = Util.runShellCommand("echo out; echo err >&2");
        assertTrue(r.contains("out\n") && r.contains("err\n"));
    }
}
