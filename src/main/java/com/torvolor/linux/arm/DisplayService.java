package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DisplayManager;
import com.amazon.ebook.pl.service.PowerManager;

/**
 * The display service; it keeps the power service and the provider it is built with.
 */
public class DisplayService implements DisplayManager
{
    private final PowerManager powerService;
    private final AbstractServiceProvider provider;

    /**
     * Both arguments are stored as given. Neither is checked for null or called here.
     */
    public DisplayService(PowerManager powerService, AbstractServiceProvider provider)
    {
        this.powerService = powerService;
        this.provider = provider;
    }
}
