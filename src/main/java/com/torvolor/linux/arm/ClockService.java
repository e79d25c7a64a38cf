package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ClockManager;

/**
 * The clock service.
 */
public class ClockService implements ClockManager
{
}
