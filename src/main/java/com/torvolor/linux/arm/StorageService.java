package com.torvolor.linux.arm;

import com.amazon.ebook.pl.config.StorageConfiguration;
import com.amazon.ebook.pl.service.StorageManager;

/**
 * The storage service; it keeps the storage configuration it is built with.
 */
public class StorageService implements StorageManager
{
    private final StorageConfiguration storageConfig;

    /**
     * Stored as given, with no null check.
     */
    public StorageService(StorageConfiguration storageConfig)
    {
        this.storageConfig = storageConfig;
    }
}
