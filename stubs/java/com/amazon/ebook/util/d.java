/*
 * Stand-in for the host framework: the key shortcut interface of the framework.
 */
package com.amazon.ebook.util;

import java.awt.event.KeyEvent;

public interface d
{
    boolean isScreenShot(KeyEvent event);
    boolean isScreenRefresh(KeyEvent event);
    boolean is711ScreenRequest(KeyEvent event);
    boolean is411ScreenRequest(KeyEvent event);
    boolean isBarcodeRequest(KeyEvent event);
}
