/*
 * Runs DisplayFile in a child JVM on a temporary text file and watches the screen from this JVM.
 * The child runs on its own thread through a FutureTask, so the test can poll a screen pixel
 * meanwhile. Polling stops once the pixel reads white or the child is done, and the test then
 * needs exit status 0 and a white pixel. Without its one argument the child prints usage and exits
 * with 1.
 */
package com.torvolor.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvolor.ChildJvm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class DisplayFileTest
{
    @Test
    public void drawsTextFileAndExits() throws Exception
    {
        File text = File.createTempFile("display", ".txt");
        text.deleteOnExit();
        FileWriter w = new FileWriter(text);
        w.write("first line\n<Serif 24>\nsecond line\n");
        w.close();
        final String path = text.getPath();
        FutureTask child = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return ChildJvm.run(DisplayFile.class.getName(), 60, path);
            }
        });
        new Thread(child).start();
        // A point well inside the page and away from the text, read while the child waits before exiting.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Robot robot = new Robot();
        Color seen = null;
        // The loop also ends when the child finishes, so a page that never turns white still ends
        // the wait, and the assertion below fails.
        while (!child.isDone() && !Color.white.equals(seen)) {
            // The point is three quarters across and down, for example (768, 576) on a 1024x768
            // screen.
            seen = robot.getPixelColor(screen.width * 3 / 4, screen.height * 3 / 4);
            Thread.sleep(100);
        }
        // get waits for the child and returns its output, which starts with the exit status line.
        String r = (String) child.get();
        assertTrue(r, r.startsWith("0\n"));
        assertEquals(Color.white, seen);
    }

    @Test
    public void wrongArgumentCountPrintsUsage() throws Exception
    {
        String r = ChildJvm.run(DisplayFile.class.getName(), 60);
        assertTrue(r, r.startsWith("1\n") && r.contains("usage: DisplayFile [-|filename]"));
    }
}
