package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DataManager;

/**
 * The data service.
 */
public class DataService implements DataManager
{
}
