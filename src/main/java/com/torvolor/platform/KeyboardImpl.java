/*
 * Keyboard support for the platform: initialize() makes the only instance and registers it through
 * f.getInstance().tib, and other code then calls it through the h interface. The modifier is fixed
 * to CTRL_MASK, so hasKeyboardKeyModifier and isKeyboardKeyModifier both test the control bit.
 * closeRequested builds on that test to decide whether a press of a close key closes the view or
 * is swallowed.
 */
package com.torvolor.platform;

import com.amazon.ebook.framework.gui.foundation.dd;
import com.amazon.ebook.util.f;
import com.amazon.ebook.util.h;

import java.awt.event.KeyEvent;

public class KeyboardImpl implements h {
    private static final String KEYBOARD_FONT_GLYPH_VALUE = "\uF808";

    /**
     * Returns false only when tib throws ClassNotFoundException; the constructor is private, so
     * this is the only place an instance is made.
     */
    public static boolean initialize() {
        try {
            //register this implementation as the default
            f.getInstance().tib(new KeyboardImpl());
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    private KeyboardImpl() {
    }

    /**
     * Returns whether the key event is a close request.
     * With the keyboard modifier held, the event is consumed instead and
     * no close is requested.
     */
    public boolean closeRequested(KeyEvent e)
    {
        // When dd.aKB(e) holds, the answer comes from dd.wlB alone, and the key code and modifier
        // are never checked.
        if (dd.aKB(e))
        {
            return !dd.wlB(e);
        }

        int keyCode = e.getKeyCode();

        int eID = e.getID();
        // Three key codes count as close keys: VK_HOME and two numeric platform codes.
        boolean isCloseKey = keyCode == KeyEvent.VK_HOME || keyCode == 61441 || keyCode == 65482;
        if ( (eID == KeyEvent.KEY_PRESSED) && isCloseKey )
        {
            if (hasKeyboardKeyModifier(e))
            {
                dd.CJB();
                e.consume();
                return false;
            }
            else
            {
                // Runs only for an unmodified press of a close key, just before the method returns
                // true.
                dd.sjB();
            }
        }

        // For example, a KEY_PRESSED of VK_HOME without Ctrl returns true, while its KEY_RELEASED
        // returns false.
        return ((eID == KeyEvent.KEY_PRESSED) && isCloseKey);
    }

    public boolean hasKeyboard() {
        return false;
    }
    public boolean hasKeyboardKeyModifier(KeyEvent e) {
        return (isKeyboardKeyModifier(e.getModifiers()));
    }

    public boolean isKeyboardKeyModifier(int modifiers) {
        // CTRL_MASK|SHIFT_MASK gives true; SHIFT_MASK alone gives 0 and false.
        return ((modifiers & getKeyboardKeyModifier()) != 0);
    }

    public boolean isKeyboardKey(KeyEvent e) {
        // Tests the key code, so it matches a press of Ctrl itself rather than Ctrl held with
        // another key.
        return (e.getKeyCode() == KeyEvent.VK_CONTROL);
    }

    public String getKeyboardGlyph()
    {
        return KEYBOARD_FONT_GLYPH_VALUE;
    }

    public int getKeyboardKeyModifier()
    {
        return KeyEvent.CTRL_MASK;
    }
}
