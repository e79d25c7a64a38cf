/*
 * Manual test of the native frame buffer calls, run on the device through main. It loads one
 * image, then shows a full screen component and steps through all four orientation codes. After
 * each rotation that changes the layout, it reads the screen size again and resizes both the
 * component and the frame. Between steps it switches the static erase flag, repaints, pushes area
 * or full screen updates and sleeps two seconds so the result can be seen. Any exception prints a
 * trace and exits with status 1.
 */
package com.torvolor.util.framebuffer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class FrameBufferJNITest extends Component {
    
    private static final long serialVersionUID = 1L;
    
	/**
	 * Loaded once in main before any display call; if loading fails, the run stops there.
	 */
	protected static final String image_path_name = "/opt/eink/images/rectangle.gif";
	protected static final Color darkGray = new Color(0x55, 0x55, 0x55);
	protected static final int RECT_HEIGHT = 40;
	protected static final int RECT_WIDTH = 64;
	/**
	 * Static, so main changes it and paint reads it; when true, paint leaves the screen plain
	 * white.
	 */
	private static boolean erase = false;

	public Toolkit toolkit;
	public Dimension screen;
	public Image image;
	public MediaTracker image_tracker;
	public Frame frame;

	public static void main(String args[]) {
		FrameBufferJNITest test = new FrameBufferJNITest();

		test.toolkit = Toolkit.getDefaultToolkit();
		test.screen = test.toolkit.getScreenSize();

		test.frame = new Frame();
		test.frame.setSize(test.screen.width, test.screen.height);
		test.frame.setResizable(true);
		test.frame.add(test);

		test.image_tracker = new MediaTracker(test);
		test.image = test.toolkit.createImage(image_path_name);
		test.image_tracker.addImage(test.image, 0);
		try {
			// Blocks until image ID 0 has finished loading, so the first paint already has the
			// image.
			test.image_tracker.waitForID(0);
		} catch (Exception exc) {
			System.out.println("main: exception occurred:");
			exc.printStackTrace();
			System.exit(1);
		}

		try {
			System.out.println("DPI is " + FrameBufferJNI.getDisplayDPI());
			System.out.println("Rotating to portrait...");
			FrameBufferJNI
					.rotateDisplay(0);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());

			// Orientation 0 may swap width and height, so the size is read again and applied to
			// both the component and the frame.
			test.screen = test.toolkit.getScreenSize();
			System.out.println("screen is " + test.screen);
			test.setSize(test.screen.width, test.screen.height);
			test.frame.setSize(test.screen.width, test.screen.height);
			System.out.println("test   is " + test.getBounds());
			System.out.println("frame  is " + test.frame.getBounds());
			test.repaint();
			test.frame.setVisible(true);

			/* Perform an area update of the top-left rectangle */
			System.out.println("Flashing, area update...");
			Rectangle[] rects = new Rectangle[1];
			Rectangle rect = new Rectangle(0, 0, RECT_WIDTH, RECT_HEIGHT);
			rects[0] = rect;
			// Updates only the 64 by 40 top-left rectangle that paint fills dark gray.
			FrameBufferJNI.sendAreaUpdate(3, rects);
			
			Thread.sleep(2000);

			System.out.println("Rotating to portrait upside down...");
			FrameBufferJNI
					.rotateDisplay(1);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());
			Thread.sleep(2000);

			System.out.println("Rotating to landscape...");
			FrameBufferJNI
					.rotateDisplay(2);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());

			// Landscape swaps the axes, so the bounds are taken again before the repaint.
			test.screen = test.toolkit.getScreenSize();
			System.out.println("screen is " + test.screen);
			test.setSize(test.screen.width, test.screen.height);
			test.frame.setSize(test.screen.width, test.screen.height);
			System.out.println("test   is " + test.getBounds());
			System.out.println("frame  is " + test.frame.getBounds());
			test.repaint();
			Thread.sleep(2000);

			/* Perform a full screen update. */
			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Rotating to landscape upside down...");
			FrameBufferJNI
					.rotateDisplay(3);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());
			Thread.sleep(2000);

			System.out.println("Rotating back to portrait...");
			FrameBufferJNI
					.rotateDisplay(0);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());

			test.screen = test.toolkit.getScreenSize();
			System.out.println("screen is " + test.screen);
			test.setSize(test.screen.width, test.screen.height);
			test.frame.setSize(test.screen.width, test.screen.height);
			System.out.println("test   is " + test.getBounds());
			System.out.println("frame  is " + test.frame.getBounds());
			test.repaint();
			Thread.sleep(2000);

			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Rotating to portrait upside down without auto-repainting...");
			FrameBufferJNI
					.rotateDisplayAndRestoreDisplayOnFlip(1, false);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());
			Thread.sleep(2000);

			System.out.println("Erasing screen...");
			erase = true;
			test.repaint();
			Thread.sleep(2000);

			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Repainting screen...");
			erase = false;
			test.repaint();
			Thread.sleep(2000);

			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Rotating back to portrait...");
			FrameBufferJNI
					.rotateDisplayAndRestoreDisplayOnFlip(0, true);
			System.out.println("orientation is " + FrameBufferJNI.getDisplayOrientation());
			Thread.sleep(2000);

			System.out.println("Fast update followed by slow...");
			System.out.println("Erasing screen...");
			erase = true;
			test.repaint();
			Thread.sleep(2000);

			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Repainting screen...");
			erase = false;
			test.repaint();
			Thread.sleep(2000);

			// Two full updates in a row with different waveform codes, as the printed label says,
			// one fast and one slow.
			FrameBufferJNI.sendFullScreenUpdate(2);
			FrameBufferJNI.sendFullScreenUpdate(3);
			
			System.out.println("Bufferd update followed by displaying it...");
			System.out.println("Erasing screen...");
			erase = true;
			test.repaint();
			Thread.sleep(2000);

			FrameBufferJNI.sendFullScreenUpdate(0);
			
			System.out.println("Repainting screen...");
			erase = false;
			test.repaint();
			Thread.sleep(2000);

			// Two full updates with the waveform codes 99 and 100, as the printed
			// buffered-then-display message describes.
			FrameBufferJNI.sendFullScreenUpdate(99);
			FrameBufferJNI.sendFullScreenUpdate(100);
			
			System.out.println("Erasing screen...");
			erase = true;
			test.repaint();
			Thread.sleep(2000);
			
			// Clears the screen as the last step before a normal exit with status 0.
			FrameBufferJNI.clearScreen();
		} catch (Exception exc) {
			System.out.println("main: exception occurred:");
			exc.printStackTrace();
			System.exit(1);
		}
		System.out.println("Exiting FrameBufferJNITest");
		System.exit(0);
	}

	public void paint(Graphics g) {
		// The clip is reset to the whole screen so that the stale size from before a rotation does
		// not limit drawing.
		g.setClip(0, 0, screen.width, screen.height);
		System.out.println("clip   is " + g.getClip());
		g.setColor(Color.white);
		// The white fill runs before the erase check, so an erase repaint still blanks the
		// previous content.
		g.fillRect(0, 0, screen.width, screen.height);
		if (erase == true) {
			return;
		}
		Rectangle rect = new Rectangle(0, 0, RECT_WIDTH, RECT_HEIGHT);
		g.setColor(darkGray);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		g.setColor(Color.black);
		// The black rectangle sits in the bottom-right corner; on a 600 by 800 screen it starts at
		// (536, 760).
		g.fillRect(screen.width - rect.width, screen.height - rect.height,
				rect.width, rect.height);
		// The image is centred by the rectangle's size, not its own size, so on 600 by 800 its
		// top-left corner is at (268, 380).
		g.drawImage(image, (screen.width - rect.width) / 2, (screen.height - rect.height) / 2, null);
	}
}
