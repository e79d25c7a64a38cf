/*
 * Tests the object registered under h.class after KeyboardImpl.initialize. It covers which presses
 * count as close requests, which presses are consumed, and how the Ctrl modifier is recognised.
 * key() builds the events for these tests and for KeyShortCutImplTest.
 */
package com.torvolor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.ebook.util.f;
import com.amazon.ebook.util.h;

import java.awt.Component;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyboardImplTest
{
    private static h keyboard;

    @BeforeClass
    public static void register()
    {
        assertTrue(KeyboardImpl.initialize());
        keyboard = (h) f.getInstance().aHb(h.class);
    }

    static KeyEvent key(int id, int modifiers, int keyCode)
    {
        // Component is abstract, so an empty anonymous subclass serves as the event source. The
        // time stamp is 0 and the key char is CHAR_UNDEFINED.
        return new KeyEvent(new Component() {}, id, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void unmodifiedHomePressAsksToClose()
    {
        // Home, 61441 and 65482 each count as a close request when pressed with no modifier, and
        // the event is left unconsumed. A plain press of A does not count.
        int[] codes = { KeyEvent.VK_HOME, 61441, 65482 };
        for (int i = 0; i < codes.length; i++) {
            KeyEvent press = key(KeyEvent.KEY_PRESSED, 0, codes[i]);
            assertTrue(keyboard.closeRequested(press));
            assertFalse(press.isConsumed());
        }
        assertFalse(keyboard.closeRequested(key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_A)));
    }

    @Test
    public void modifiedPressIsConsumedAndReleasesNeverClose()
    {
        // With Ctrl held, Home is no close request and the press is consumed. A release never asks
        // to close and stays unconsumed.
        KeyEvent press = key(KeyEvent.KEY_PRESSED, KeyEvent.CTRL_MASK, KeyEvent.VK_HOME);
        assertFalse(keyboard.closeRequested(press));
        assertTrue(press.isConsumed());
        KeyEvent release = key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_HOME);
        assertFalse(keyboard.closeRequested(release));
        assertFalse(release.isConsumed());
    }

    @Test
    public void modifierRules()
    {
        // Ctrl is the modifier: a mask holding Ctrl passes even with Shift added, while Shift plus
        // Alt fails.
        assertEquals(KeyEvent.CTRL_MASK, keyboard.getKeyboardKeyModifier());
        assertTrue(keyboard.isKeyboardKeyModifier(KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
        assertFalse(keyboard.isKeyboardKeyModifier(KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
        // Pressing the Control key itself counts as a keyboard key; A pressed with Ctrl does not.
        assertTrue(keyboard.isKeyboardKey(key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_CONTROL)));
        assertFalse(keyboard.isKeyboardKey(key(KeyEvent.KEY_PRESSED, KeyEvent.CTRL_MASK, KeyEvent.VK_A)));
    }
}
