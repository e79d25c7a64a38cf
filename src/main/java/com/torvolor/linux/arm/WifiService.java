package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.WirelessService;

/**
 * The Wi-Fi service.
 */
public class WifiService implements WirelessService
{
}
