package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.SensorManager;

/**
 * The sensor service.
 */
public class SensorService implements SensorManager
{
}
