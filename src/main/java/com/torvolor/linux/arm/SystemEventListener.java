package com.torvolor.linux.arm;

/**
 * Hal and system event listener definition
 */
public interface SystemEventListener
{
    /**
     * Called whenever a hal event occurs
     */    
    void onHalEvent(SystemEvent event);
    
    /**
     * Called whenever a system event occurs
     */
    void onSystemEvent(SystemEvent event);
}
