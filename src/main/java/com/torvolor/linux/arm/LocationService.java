package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.LocationManager;

/**
 * The location service.
 */
public class LocationService implements LocationManager
{
}
