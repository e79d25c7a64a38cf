/*
 * Tests the object registered under d.class after KeyboardImpl and KeyShortCutImpl initialize.
 * Events come from KeyboardImplTest.key, built from an event id, a modifier mask and a key code.
 * The detector keeps state between calls: a screenshot fires only on the first Ctrl press of a
 * hold, and a barcode needs a press and then a release. Because shortcuts is static and shared, a
 * test that arms state leaves it as it found it.
 */
package com.torvolor.platform;

import static com.torvolor.platform.KeyboardImplTest.key;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.ebook.util.d;
import com.amazon.ebook.util.f;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyShortCutImplTest
{
    private static final int CTRL = KeyEvent.CTRL_MASK;
    private static final int PRESS = KeyEvent.KEY_PRESSED;
    private static final int RELEASE = KeyEvent.KEY_RELEASED;

    private static d shortcuts;

    @BeforeClass
    public static void register()
    {
        // Both initialize calls must report true before the lookup, with KeyboardImpl first.
        assertTrue(KeyboardImpl.initialize());
        assertTrue(KeyShortCutImpl.initialize());
        shortcuts = (d) f.getInstance().aHb(d.class);
    }

    @Test
    public void screenShotFiresOncePerHold()
    {
        assertTrue(shortcuts.isScreenShot(key(PRESS, CTRL, 65482)));
        // A repeated press while the key is held gives false; the following release rearms it.
        assertFalse(shortcuts.isScreenShot(key(PRESS, CTRL, 65482)));
        assertFalse(shortcuts.isScreenShot(key(RELEASE, CTRL, 65482)));
        // A press without Ctrl is no screenshot, and it does not block the next Ctrl press, which
        // fires again.
        assertFalse(shortcuts.isScreenShot(key(PRESS, 0, 65482)));
        assertTrue(shortcuts.isScreenShot(key(PRESS, CTRL, 65482)));
        // The final release returns the shared detector to its not-held state for the other tests.
        shortcuts.isScreenShot(key(RELEASE, CTRL, 65482));
    }

    @Test
    public void refreshAnd711And411Requests()
    {
        // Refresh needs a Ctrl press; its release and an unmodified press both give false.
        assertTrue(shortcuts.isScreenRefresh(key(PRESS, CTRL, 61441)));
        assertFalse(shortcuts.isScreenRefresh(key(RELEASE, CTRL, 61441)));
        assertFalse(shortcuts.isScreenRefresh(key(PRESS, 0, 61441)));
        // The 711 request is accepted on a Ctrl release, while an unmodified press gives false.
        assertTrue(shortcuts.is711ScreenRequest(key(RELEASE, CTRL, 61448)));
        assertFalse(shortcuts.is711ScreenRequest(key(PRESS, 0, 61448)));
        assertTrue(shortcuts.is411ScreenRequest(key(PRESS, CTRL, 61450)));
        // Each request matches only its own key code: 61448 is no 411 request even with Ctrl
        // pressed.
        assertFalse(shortcuts.is411ScreenRequest(key(PRESS, CTRL, 61448)));
    }

    @Test
    public void barcodeTwoStep()
    {
        // A Ctrl release is no barcode step. An unmodified press arms the request and the next
        // unmodified release completes it, while a second release alone gives false because the
        // press was used up.
        assertFalse(shortcuts.isBarcodeRequest(key(RELEASE, CTRL, 61452)));
        assertFalse(shortcuts.isBarcodeRequest(key(PRESS, 0, 61452)));
        assertTrue(shortcuts.isBarcodeRequest(key(RELEASE, 0, 61452)));
        assertFalse(shortcuts.isBarcodeRequest(key(RELEASE, 0, 61452)));

        assertFalse(shortcuts.isBarcodeRequest(key(RELEASE, CTRL, 61452)));
        // After a Ctrl release and a press of A, a release of the barcode key completes nothing,
        // since no unmodified barcode press came before it.
        assertFalse(shortcuts.isBarcodeRequest(key(PRESS, 0, KeyEvent.VK_A)));
        assertFalse(shortcuts.isBarcodeRequest(key(RELEASE, 0, 61452)));
    }
}
