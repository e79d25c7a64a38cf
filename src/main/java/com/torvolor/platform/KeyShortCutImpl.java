package com.torvolor.platform;

import com.amazon.ebook.util.d;
import com.amazon.ebook.util.f;
import com.amazon.ebook.util.h;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicBoolean;

import java.awt.event.KeyEvent;

/**
 * Keyboard shortcut implementation.
 */
public class KeyShortCutImpl implements d
{
    /**
     * Resolved lazily by setupKB on the first event check, so every public method must call
     * setupKB before touching it.
     */
    private static h keyboard = null;

    /**
     * Set while the screen shot shortcut is held down, so that a single press
     * triggers only one screen shot.
     */
    private static final AtomicBoolean SCREENSHOT_TRIGGER =
            new AtomicBoolean(false);

    /**
     * Whether the first part of the barcode shortcut (keyboard modifier plus
     * key code 61452, released) has been seen. The next event decides: a
     * release of the same key completes the request, anything else resets it.
     */
    private boolean barcodeShortcutStart = false;

    /**
     * Ensures that the default implementation has been initialized.
     * 
     * 
     * @return <code>true</code> if this implementation is now the default,
     *         <code>false</code> if not.
     */
    public static boolean initialize()
    {
        try {
            // register this implementation as the default
            f.getInstance().tib(new KeyShortCutImpl());
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Do not instantiate directly.
     * 
     * @see d
     */
    private KeyShortCutImpl()
    {
    }

    /**
     * Checks whether the key event is a screen shot request.
     * 
     * @param event AWT key event.
     * @return <code>true</code> if the event represents a screen shot request,
     *         <code>false</code> otherwise.
     */
    public boolean isScreenShot(KeyEvent event)
    {
        setupKB();

        boolean isShortcut =
                event.getKeyCode() == 65482
                        && keyboard.hasKeyboardKeyModifier(event);

        // Only press, release and typed events of the shortcut matter; each release clears the
        // trigger so the next press can fire again.
        if (isShortcut) {
            switch (event.getID()) {
                case KeyEvent.KEY_TYPED:
                    return false;
                case KeyEvent.KEY_PRESSED:
                    // Returns true only for the first press while held; repeated presses from
                    // auto-repeat find the flag already set and return false.
                    return SCREENSHOT_TRIGGER.compareAndSet(false, true);
                case KeyEvent.KEY_RELEASED:
                    // Clearing on release re-arms the shortcut; if a release is never delivered,
                    // no further screen shot fires until one arrives.
                    SCREENSHOT_TRIGGER.set(false);

                    break;
                default:
            }
        }

        return false;
    }

    /**
     * @param event The AWT key event.
     * @return <code>true</code> if the event represents a screen refresh
     *         request, <code>false</code> otherwise.
     */
    public boolean isScreenRefresh(KeyEvent event)
    {
        setupKB();

        return event.getID() == KeyEvent.KEY_PRESSED
                && event.getKeyCode() == 61441
                && keyboard.hasKeyboardKeyModifier(event);
    }

    /**
     * @param event The AWT key event.
     * @return <code>true</code> if the event represents a 711 screen request,
     *         <code>false</code> otherwise.
     */
    public boolean is711ScreenRequest(KeyEvent event)
    {
        setupKB();
        // Unlike the screen shot and refresh checks, any event type matches here, so a press and
        // its release both return true.
        return keyboard.hasKeyboardKeyModifier(event)
                && event.getKeyCode() == 61448;
    }

    /**
     * @param event The AWT key event.
     * @return <code>true</code> if the event represents a 411 screen request,
     *         <code>false</code> otherwise.
     */
    public boolean is411ScreenRequest(KeyEvent event)
    {
        setupKB();
        return keyboard.hasKeyboardKeyModifier(event)
                && event.getKeyCode() == 61450;
    }

    /**
     * Tracks the two-step barcode shortcut across successive key events.
     * 
     * @param event The AWT key event.
     * @return <code>true</code> if the event completes a barcode request,
     *         <code>false</code> otherwise.
     */
    public boolean isBarcodeRequest(KeyEvent event)
    {
        setupKB();
        // Once armed, only the very next event is considered; any other key code disarms it.
        if (barcodeShortcutStart) {
            if (event.getKeyCode() == 61452) {
                switch (event.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        // A press of the same key keeps the state armed and waits for its release.
                        return false;
                    case KeyEvent.KEY_RELEASED:
                        barcodeShortcutStart = false;
                        return true;
                    default:
                        // Typed or other event types for the same key cancel the sequence.
                        barcodeShortcutStart = false;
                }

            }
            else {
                barcodeShortcutStart = false;
            }
        }
        else {
            // Arms only on the release of the key with the modifier held; the request completes on
            // a second release of that key, which may come without the modifier.
            barcodeShortcutStart =
                    keyboard.hasKeyboardKeyModifier(event)
                            && event.getKeyCode() == 61452
                            && event.getID() == KeyEvent.KEY_RELEASED;
        }

        return false;
    }

    /**
     * Unsynchronized lazy lookup; two threads racing here may both fetch the instance, and the
     * last write wins.
     */
    private void setupKB()
    {
        if (keyboard == null) {
            keyboard = (h) f.getInstance().aHb(h.class);
        }
    }
}
