/*
 * Gives the NativeWindowSystem contract a native backing from the x11inject library: display,
 * pointer, button, window-shape, flash-trigger and region-flash calls go straight to static
 * natives, some with arguments fixed or rearranged on the way. The timer calls share the
 * timerHandle field, where 0 means no timer. startTimer must come first and fills it, getEndTime
 * and logPerf require it to be set, and releaseTimer frees it and resets it to 0, so the next
 * startTimer is accepted.
 */
package com.torvolor.linux.arm;

import com.amazon.kindle.util.windowsystem.EinkUpdateDetails;
import com.amazon.kindle.util.windowsystem.EinkUpdateListener;
import com.amazon.kindle.util.windowsystem.NativeWindowSystem;

public class NativeWindowSystemImplementation extends NativeWindowSystem {

    

    /**
     * Action codes passed as the third argument of injectButtonEvent0: 1 press, 2 release, 3 a
     * whole click.
     */
    private static final int BUTTON_PRESS = 1;
    private static final int BUTTON_RELEASE = 2;
    private static final int BUTTON_CLICK = 3;

    /**
     * Per-instance native timer handle; 0 means none held, and startTimer and releaseTimer are the
     * only methods that change it.
     */
    private int timerHandle;

    /** 
     * Registers this instance as the active native window system.
     */
    public NativeWindowSystemImplementation() {
        // Each construction assigns the new instance to the inherited mInst, so the one built last
        // is the one stored there.
        mInst = this;
    }

    @Override
    public int openDisplay() {
        return openXDisplay0();
    }

    @Override
    public void closeDisplay(int displayHandle) {
        closeXDisplay0( displayHandle );
    }

    @Override
    public void injectPointerMove(int handle, int x, int y ) {
        injectPointerMove0( handle, x, y );
    }

    @Override
    public void injectButtonClickEvent( int handle, int whichButton )
    {
        // Sends one click action (3) instead of a separate press and release.
        injectButtonEvent0( handle, whichButton, BUTTON_CLICK );
    }

    @Override
    public void injectButtonEvent( int handle, int whichButton, boolean isPress )
    {
        // isPress true maps to 1, false to 2.
        injectButtonEvent0( handle, whichButton,
                     isPress ? BUTTON_PRESS : BUTTON_RELEASE );
    }

    @Override
    public void
    roundWindowCorners( int display, long windowHandle,
                        int numberOfPixelsToBlackOutInX,
                        int radiusInX, int radiusInY,
                        int cornerFlags )
    {
        // This overload derives the native region from the radii: native width is 2 * radiusInX,
        // native height is radiusInX, and radiusInY goes in as the native radius; for radiusInX 8
        // and radiusInY 6 that is width 16, height 8, radius 6.
        roundWindowCorners0( display, windowHandle,
                             numberOfPixelsToBlackOutInX,
                             2 * radiusInX, radiusInX, radiusInY,
                             cornerFlags );
    }

    @Override
    public void
    roundWindowCorners( int display, long windowHandle,
                        int numberOfPixelsToBlackOutInX,
                        int textRegionWidthInX,
                        int textRegionHeightInX, int radiusInX,
                        int cornerFlags )
    {
        // This overload passes its region width, height and radius through in the same order,
        // unchanged.
        roundWindowCorners0( display, windowHandle,
                 numberOfPixelsToBlackOutInX,
                 textRegionWidthInX, textRegionHeightInX,
                 radiusInX, cornerFlags );
    }


    @Override
    public void
    notchWindow( int display, long windowHandle,
                 int x, int y, int width, int height, int notchWidth,
                 int notchHeight, int cornerFlags )
    {
        // All nine arguments go to the native in the order given, with nothing computed here.
        notchWindow0( display, windowHandle, x, y,
                      width, height,
                      notchWidth, notchHeight, cornerFlags );
    }

    @Override
    public void createFlashTriggerFlags( int display,
                                         long windowHandle,
                                         int regionLeftInX,
                                         int regionTopInY,
                                         int regionRightInX,
                                         int regionBottomInY,
                                         int waveformNormal,
                                         int waveformFlash,
                                         int flashLevel,
                                         int extraClientData,
                                         int hackFlags )
    {
        // Passes hackFlags through as the native extraFlags argument.
        createFlashTrigger0( display,
                             windowHandle,
                             regionLeftInX,
                             regionTopInY,
                             regionRightInX,
                             regionBottomInY,
                             waveformNormal,
                             waveformFlash,
                             flashLevel,
                             extraClientData,
                             hackFlags );
    }

    @Override
    public void createFlashTrigger( int display,
                                    long windowHandle,
                                    int regionLeftInX,
                                    int regionTopInY,
                                    int regionRightInX,
                                    int regionBottomInY,
                                    int waveformNormal,
                                    int waveformFlash,
                                    int flashLevel,
                                    int extraClientData )
    {
        // Same as createFlashTriggerFlags with the last native argument fixed at 0.
        createFlashTrigger0( display,
                             windowHandle,
                             regionLeftInX,
                             regionTopInY,
                             regionRightInX,
                             regionBottomInY,
                             waveformNormal,
                             waveformFlash,
                             flashLevel,
                             extraClientData,
                             0 );
    }

    @Override
    public void clearFlashTrigger( int display, long windowHandle )
    {
        clearFlashTrigger0( display, windowHandle );
    }

    @Override
    public void
    flashRegion( int display, long windowHandle,
                 int regionLeftInX, int regionTopInY,
                 int regionRightInX, int regionBottomInY,
                 int waveformFormat )
    {
        // The rectangle and waveform go through unchanged; the region is given as left, top,
        // right, bottom rather than as a width and height.
        flashRegion0( display, windowHandle,
                      regionLeftInX, regionTopInY,
                      regionRightInX, regionBottomInY,
                      waveformFormat );
    }

    @Override
    public void startTimer( int display )
    {
        // Starts a timer with a null listener.
        this.startTimer( display, null );
    }

    @Override
    public void startTimer( int display, EinkUpdateListener listener )
    {
        // A second start without releaseTimer throws and keeps the existing handle.
        if( this.timerHandle != 0 )
        {
            throw new IllegalStateException( "release timer before starting a new one" );
        }

        // startTimer0 returns -1 when the native side already has a listener; no timer is held
        // then, so the handle goes back to 0 before the throw.
        this.timerHandle = startTimer0( display, listener );

        if( this.timerHandle == -1 )
        {
            this.timerHandle = 0;
            throw new IllegalStateException( "listener already defined" );
        }
    }

    @Override
    public EinkUpdateDetails getEndTime()
    {
        // 0 means no timer is held; the handle must have come from a successful startTimer.
        if( this.timerHandle == 0 ) {
            throw new IllegalStateException( "must call startTimer() before getEndTime()" );
        }

        // The details come from the native side for the current handle; the timer stays held until
        // releaseTimer.
        return getEndTime0( this.timerHandle );
    }

    @Override
    public void logPerf(String msg, EinkUpdateDetails details) {
        if( this.timerHandle == 0 ) {
            throw new IllegalStateException( "must call startTimer() before logPerf()" );
        }

        // Needs a held timer like getEndTime; msg goes to the native side as the identifier.
        logPerf0( this.timerHandle, msg, details );
    }

    @Override
    public void releaseTimer()
    {
        // With no timer held this returns without a native call, so a second releaseTimer does
        // nothing.
        if( this.timerHandle == 0 ) {
            return;
        }

        // Frees the native handle first, then clears the field so startTimer accepts a new timer.
        freeHandle0( this.timerHandle );
        this.timerHandle = 0;
    }

    /**
     * The int returned is the display value that the other calls take and that closeDisplay ends.
     */
    private native static int openXDisplay0();

    private native static void closeXDisplay0( int display );

    private native static void injectPointerMove0( int display,
                           int x,
                           int y );

    private native static void injectButtonEvent0( int display,
                               int whichButton,
                               int action );

    private native static void roundWindowCorners0(
                int display,
                long windowHandle,
                int numberOfPixelsToBlackOutInY,
                int regionWidthInX,
                int regionHeightInY,
                int radiusInX,
                int cornerFlags );

    private native static void notchWindow0( int display,
                     long windowHandle,
                     int x,
                     int y0,
                     int y1,
                     int notchWidth,
                     int notchHeightInX0,
                     int notchHeightInX1,
                     int cornerFlags );

    private native static void createFlashTrigger0( int display,
                            long windowHandle,
                            int regionLeftInX,
                            int regionTopInY,
                            int regionRightInX,
                            int regionBottomInY,
                            int waveformNormal,
                            int waveformFlash,
                            int flashLevel,
                            int extraClientData,
                            int extraFlags );

    private native static void clearFlashTrigger0( int display,
                           long windowHandle );

    private native static
        void flashRegion0( int display,
                   long windowHandle,
                   int regionLeftInX,
                   int regionTopInY,
                   int regionRightInX,
                   int regionBottomInY,
                   int waveformFormat );

    /**
     * Returns the new timer handle, or -1 as handled in startTimer.
     */
    private static native int startTimer0( int display, EinkUpdateListener listener );

    private static native EinkUpdateDetails getEndTime0( int handle );

    private static native void logPerf0( int handle, String identifier, EinkUpdateDetails details );

    private static native void freeHandle0( int handle );

    static {
        // Loads the library behind every native method above when the class is initialized.
        System.loadLibrary( "x11inject" );
    }
}
