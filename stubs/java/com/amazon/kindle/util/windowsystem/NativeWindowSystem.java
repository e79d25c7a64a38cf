/*
 * Stand-in for the host framework: the native window system the framework drives.
 */
package com.amazon.kindle.util.windowsystem;

public abstract class NativeWindowSystem
{
    protected static NativeWindowSystem mInst;

    public abstract int openDisplay();

    public abstract void closeDisplay(int displayHandle);

    public abstract void injectPointerMove(int handle, int x, int y);

    public abstract void injectButtonClickEvent(int handle, int whichButton);

    public abstract void injectButtonEvent(int handle, int whichButton, boolean isPress);

    public abstract void roundWindowCorners(int display, long windowHandle, int numberOfPixelsToBlackOutInX,
            int radiusInX, int radiusInY, int cornerFlags);

    public abstract void roundWindowCorners(int display, long windowHandle, int numberOfPixelsToBlackOutInX,
            int textRegionWidthInX, int textRegionHeightInX, int radiusInX, int cornerFlags);

    public abstract void notchWindow(int display, long windowHandle, int x, int y, int width, int height,
            int notchWidth, int notchHeight, int cornerFlags);

    public abstract void createFlashTriggerFlags(int display, long windowHandle, int regionLeftInX,
            int regionTopInY, int regionRightInX, int regionBottomInY, int waveformNormal, int waveformFlash,
            int flashLevel, int extraClientData, int hackFlags);

    public abstract void createFlashTrigger(int display, long windowHandle, int regionLeftInX,
            int regionTopInY, int regionRightInX, int regionBottomInY, int waveformNormal, int waveformFlash,
            int flashLevel, int extraClientData);

    public abstract void clearFlashTrigger(int display, long windowHandle);

    public abstract void flashRegion(int display, long windowHandle, int regionLeftInX, int regionTopInY,
            int regionRightInX, int regionBottomInY, int waveformFormat);

    public abstract void startTimer(int display);

    public abstract void startTimer(int display, EinkUpdateListener listener);

    public abstract EinkUpdateDetails getEndTime();

    public abstract void logPerf(String msg, EinkUpdateDetails details);

    public abstract void releaseTimer();
}
