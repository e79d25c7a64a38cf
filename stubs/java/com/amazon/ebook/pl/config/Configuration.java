/*
 * Stand-in for the host framework: the configuration read from the given paths.
 */
package com.amazon.ebook.pl.config;

import com.amazon.ebook.pl.service.FileSystemService;

public class Configuration
{
    protected final FileSystemService fileSystem;
    protected final String[] paths;

    public Configuration(FileSystemService fileSystem, String[] paths)
    {
        this.fileSystem = fileSystem;
        this.paths = paths;
    }
}
