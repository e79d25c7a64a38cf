/*
 * Stand-in for the host framework: the framework's key dispatch hooks; none is active here.
 */
package com.amazon.ebook.framework.gui.foundation;

import java.awt.event.KeyEvent;

public class dd
{
    public static boolean aKB(KeyEvent e)
    {
        return false;
    }

    public static boolean wlB(KeyEvent e)
    {
        return false;
    }

    public static void CJB()
    {
    }

    public static void sjB()
    {
    }
}
