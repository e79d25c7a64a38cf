package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.SettingsManager;

/**
 * The settings service.
 */
public class SettingsService implements SettingsManager
{
}
