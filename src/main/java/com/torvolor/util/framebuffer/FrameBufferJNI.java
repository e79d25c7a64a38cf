package com.torvolor.util.framebuffer;

import java.awt.Rectangle;

/**
 * This class uses JNI to access the device frame buffer.
 */

public class FrameBufferJNI
{
    /**
     * Loading in the static initializer makes the first use of any method fail with an
     * UnsatisfiedLinkError if the native library is not on the library path.
     */
    static
    {
        System.loadLibrary("jniframebuffer");
    }

    /**
     * Get the display DPI.
     * 
     * @return the dpi
     * @throws FrameBufferException
     */
    public static native int getDisplayDPI() throws FrameBufferException;

    /**
     * Get the display orientation.
     * 
     * @return the orientation
     * @throws FrameBufferException
     */
    public static native int getDisplayOrientation() throws FrameBufferException;

    /**
     * Rotate the device display to the desired orientation.
     * 
     * @param orientation
     *            Orientation code (0: portrait, 1: portrait upside down,
     *            2: landscape, 3: landscape upside down).
     * @throws FrameBufferException
     */
    public static native void rotateDisplay(int orientation)
            throws FrameBufferException;

    /**
     * Rotate the device display to the desired orientation.
     * 
     * @param orientation
     *            Orientation code (0: portrait, 1: portrait upside down,
     *            2: landscape, 3: landscape upside down).
     * @param automaticallyRepaintDisplay
     *            Whether or not to automatically update the display after the
     *            rotation is complete.
     * @throws FrameBufferException
     */
    public static native void rotateDisplayAndRestoreDisplayOnFlip(
            int orientation, boolean automaticallyRepaintDisplay)
            throws FrameBufferException;

    
    /**
     * Erase the screen.
     * 
     * @throws FrameBufferException
     */
    public static native void clearScreen() throws FrameBufferException;

    /**
     * Update the full screen.
     * 
     * @param waitForCompletion
     * 
     * @throws FrameBufferException
     */
    public static native void sendFullScreenUpdate(boolean waitForCompletion)
            throws FrameBufferException;

    /**
     * Update the full screen with the given waveform.
     * 
     * @param waveform
     * 
     * @throws FrameBufferException
     */
    public static native void sendFullScreenUpdate(int waveform)
            throws FrameBufferException;

    /**
     * Update particular rectangular areas of the display.
     * 
     * @param waitForCompletion
     * @param rectArray
     *            array of Rectangle updates
     * 
     * @throws FrameBufferException
     */
    public static native void sendAreaUpdate(boolean waitForCompletion,
            Rectangle[] rectArray) throws FrameBufferException;

    /**
     * Update particular rectangular areas of the display with the given
     * waveform.
     * 
     * @param waveform
     * @param rectArray
     *            array of Rectangle updates
     * 
     * @throws FrameBufferException
     */
    public static native void sendAreaUpdate(int waveform,
            Rectangle[] rectArray) throws FrameBufferException;
    
    /**
     * Update particular rectangular areas of the display with the specified
     * effect.
     * 
     * @param effect
     * @param releaseAfterUpdate
     * @param rectArray
     * 
     * @throws FrameBufferException
     */
    public static native void sendFXUpdate(int effect,
            boolean releaseAfterUpdate, Rectangle[] rectArray)
            throws FrameBufferException;
}
