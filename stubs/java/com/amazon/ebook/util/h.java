/*
 * Stand-in for the host framework: the keyboard interface of the framework.
 */
package com.amazon.ebook.util;

import java.awt.event.KeyEvent;

public interface h
{
    boolean closeRequested(KeyEvent e);
    boolean hasKeyboard();
    boolean hasKeyboardKeyModifier(KeyEvent e);
    boolean isKeyboardKeyModifier(int modifiers);
    boolean isKeyboardKey(KeyEvent e);
    String getKeyboardGlyph();
    int getKeyboardKeyModifier();
}
