package com.torvolor.linux.arm;

import com.amazon.ebook.pl.config.Configuration;
import com.amazon.ebook.pl.service.FileSystemService;

/**
 * An implementation of Configuration that uses the paths given by the
 * "config" and "PLATFORM_CLASS_FILE" system properties.
 */
public class ConfigurationImpl
extends Configuration
{
    /**
     * Read once at class load; later changes to the system properties are ignored. A missing
     * property passes null to the superclass.
     */
    private static final String configPath = System.getProperty("config");
    private static final String platformClassFile = 
        System.getProperty("PLATFORM_CLASS_FILE");
    
	public ConfigurationImpl(FileSystemService fs) 
	{
		super(fs,new String[] { configPath,platformClassFile });
	}

}
