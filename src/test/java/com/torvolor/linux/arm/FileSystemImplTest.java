/*
 * Checks the file system service against real temporary files: the writable flag set through it
 * must be the one it reports back, and descriptors from openFile must work with ordinary streams.
 * Each test then deletes the file and expects IOException on further use.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class FileSystemImplTest {

    private final FileSystemImpl fs = new FileSystemImpl();

    @Test
    public void writableFlagFollowsModeBits() throws Exception {
        File f = File.createTempFile("fsi", ".txt");
        fs.setWritable(f.getPath(), false);
        assertFalse(fs.canWrite(f.getPath()));
        fs.setWritable(f.getPath(), true);
        assertTrue(fs.canWrite(f.getPath()));
        f.delete();
        try {
            // Changing the mode bits of a deleted file must throw IOException.
            fs.setWritable(f.getPath(), true);
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void openFileGivesUsableDescriptors() throws Exception {
        File f = File.createTempFile("fsi", ".txt");
        // Mode 1 must give a descriptor a FileOutputStream can write, mode 2 one a FileInputStream
        // can read; the first byte read back proves the write landed.
        FileOutputStream out = new FileOutputStream(fs.openFile(f.getPath(), 1));
        out.write("abc".getBytes());
        out.close();
        FileInputStream in = new FileInputStream(fs.openFile(f.getPath(), 2));
        assertEquals('a', in.read());
        in.close();
        f.delete();
        try {
            // Opening a deleted file must throw rather than create it.
            fs.openFile(f.getPath(), 0);
            fail();
        } catch (IOException e) {
        }
    }
}
