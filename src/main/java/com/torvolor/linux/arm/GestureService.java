package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.GestureManager;

/**
 * The gesture service.
 */
public class GestureService implements GestureManager
{
}
