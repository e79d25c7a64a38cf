/*
 * Drives the native window system against a live display: pointer moves are confirmed through the
 * AWT pointer location, and a click through a mouse listener on a real frame. A second test checks
 * the rules of the performance timer, which one instance holds at a time and which releaseTimer
 * frees after each test.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.kindle.util.windowsystem.EinkUpdateListener;

import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class NativeWindowSystemImplementationTest {
    NativeWindowSystemImplementation w = new NativeWindowSystemImplementation();

    /**
     * Frees the timer after every test so a failed test does not leave it held for the next one.
     */
    @After public void release() { w.releaseTimer(); }

    void moveTo(int d, int x, int y) throws Exception {
        w.injectPointerMove(d, x, y);
        // Polls up to 100 times at 20 ms, about 2 s, for the pointer to reach the point.
        for (int i = 0; i < 100 && !MouseInfo.getPointerInfo().getLocation().equals(new Point(x, y)); i++)
            Thread.sleep(20);
        assertEquals(new Point(x, y), MouseInfo.getPointerInfo().getLocation());
    }

    @Test public void pointerMovesAndClickReachesWindow() throws Exception {
        int d = w.openDisplay();
        moveTo(d, 10, 20);
        final CountDownLatch shown = new CountDownLatch(1), clicked = new CountDownLatch(1);
        Frame f = new Frame();
        f.setBounds(100, 100, 200, 200);
        f.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) { shown.countDown(); }
            public void mouseClicked(MouseEvent e) { clicked.countDown(); }
        });
        f.setVisible(true);
        try {
            // Alternates x between 190 and 191 so every move is a real change, until the frame
            // reports the pointer entering.
            for (int i = 0; i < 50 && shown.getCount() > 0; i++)
                moveTo(d, 190 + i % 2, 200);
            // The pointer sits at 190,200, inside the frame's 100 to 300 bounds, so button 1
            // clicks the frame.
            w.injectButtonClickEvent(d, 1);
            assertTrue(clicked.await(5, TimeUnit.SECONDS));
        } finally {
            f.dispose();
            w.closeDisplay(d);
        }
    }

    @Test public void timerRules() {
        // End time and logPerf need a started timer, and a second start, on this or another
        // instance, must fail until the timer is released.
        try { w.getEndTime(); fail(); } catch (IllegalStateException e) { }
        try { w.logPerf("p", null); fail(); } catch (IllegalStateException e) { }
        w.startTimer(0, new EinkUpdateListener() { });
        try { w.startTimer(0); fail(); } catch (IllegalStateException e) { }
        NativeWindowSystemImplementation other = new NativeWindowSystemImplementation();
        try { other.startTimer(0); fail(); } catch (IllegalStateException e) { }
        other.releaseTimer();
        w.logPerf("p", w.getEndTime());
        w.releaseTimer();
        w.startTimer(0);
        assertNotNull(w.getEndTime());
    }
}
