package com.torvolor.linux.arm;

import com.amazon.ebook.pl.config.StorageConfiguration;
import com.amazon.ebook.pl.service.ShadowManager;

/**
 * The storage configuration; it keeps the shadow service it is built with.
 */
public class StorageConfig implements StorageConfiguration
{
    private final ShadowManager shadowService;

    /**
     * Stored as given, with no null check.
     */
    public StorageConfig(ShadowManager shadowService)
    {
        this.shadowService = shadowService;
    }
}
