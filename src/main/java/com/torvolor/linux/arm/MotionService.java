package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.MotionManager;

/**
 * The motion service.
 */
public class MotionService implements MotionManager
{
}
