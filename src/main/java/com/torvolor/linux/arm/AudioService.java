package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.AudioProvider;
import com.amazon.ebook.pl.service.PowerManager;

/**
 * The audio provider; it keeps the motion and power services it is built with.
 */
public class AudioService implements AudioProvider
{
    private final MotionService motionService;
    private final PowerManager powerService;

    /**
     * Both services are stored as given. Neither is checked for null or called here.
     */
    public AudioService(MotionService motionService, PowerManager powerService)
    {
        this.motionService = motionService;
        this.powerService = powerService;
    }
}
