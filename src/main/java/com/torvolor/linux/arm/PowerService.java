package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.PowerManager;

/**
 * The power service.
 */
public class PowerService implements PowerManager
{
}
