package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.CacheManager;

/**
 * The cache service.
 */
public class CacheService implements CacheManager
{
}
