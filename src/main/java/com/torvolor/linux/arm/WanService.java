package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.WanManager;

/**
 * The wide area network service; it keeps the motion service it is built with.
 */
public class WanService implements WanManager
{
    private final MotionService motionService;

    public WanService(MotionService motionService)
    {
        this.motionService = motionService;
    }
}
