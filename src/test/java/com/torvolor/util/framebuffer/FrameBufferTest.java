/*
 * Exercises the native frame-buffer bindings. DPI must be positive, rotations 2 and 3 must be kept
 * as the orientation, and bad input must raise FrameBufferException without changing it. The full
 * FrameBufferJNITest runs in a child JVM with a limit of 180 and must report "0" and its closing
 * line.
 */
package com.torvolor.util.framebuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvolor.ChildJvm;

import org.junit.Test;

public class FrameBufferTest {

    @Test
    public void rotationIsKept() {
        assertTrue(FrameBufferJNI.getDisplayDPI() > 0);
        FrameBufferJNI.rotateDisplay(2);
        assertEquals(2, FrameBufferJNI.getDisplayOrientation());
        FrameBufferJNI.rotateDisplayAndRestoreDisplayOnFlip(3, false);
        assertEquals(3, FrameBufferJNI.getDisplayOrientation());
        // Orientation 4 is rejected, and so is an area update with a null area. After both
        // failures the orientation is still 3.
        try {
            FrameBufferJNI.rotateDisplay(4);
            fail();
        } catch (FrameBufferException e) {
        }
        try {
            FrameBufferJNI.sendAreaUpdate(0, null);
            fail();
        } catch (FrameBufferException e) {
        }
        assertEquals(3, FrameBufferJNI.getDisplayOrientation());
    }

    @Test
    public void frameBufferJNITestRuns() throws Exception {
        String r = ChildJvm.run(FrameBufferJNITest.class.getName(), 180);
        assertTrue(r, r.startsWith("0\n") && r.endsWith("Exiting FrameBufferJNITest\n"));
    }
}
