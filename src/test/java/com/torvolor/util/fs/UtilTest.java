/*
 * Checks the filesystem helpers against java.io.File and the mount table. Sizes come back in
 * kilobytes, /proc counts as mounted and a missing path does not, and a named pipe can be made and
 * removed.
 */
package com.torvolor.util.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class UtilTest {

    @Test
    public void spaceInKilobytes() {
        File tmp = new File("/tmp");
        assertEquals(tmp.getTotalSpace() / 1024, Util.getCapacity("/tmp"));
        // Free space gets a tolerance of 10240 KB, because usable space can change between the two
        // reads.
        assertEquals(tmp.getUsableSpace() / 1024, Util.getFreeSpace("/tmp"), 10240);
    }

    @Test
    public void mountFlags() throws Exception {
        assertEquals(Util.MOUNTED, Util.getMountFlags("/proc"));
        assertEquals(Util.NOT_MOUNTED, Util.getMountFlags("/no/such/mount"));
    }

    @Test
    public void pipeIsMadeAndRemoved() throws Exception {
        File p = Util.openPipe(new File(System.getProperty("java.io.tmpdir"), "utiltest.fifo").getPath());
        // A FIFO exists but is neither a regular file nor a directory, which is how the test sees
        // that a pipe was made.
        assertTrue(p.exists() && !p.isFile() && !p.isDirectory());
        assertTrue(Util.closePipe(p));
        assertFalse(p.exists());
    }
}
