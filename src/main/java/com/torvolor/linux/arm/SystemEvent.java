package com.torvolor.linux.arm;

/**
 * Event from the HAL or the system
 *
 */
public class SystemEvent {
    /**
     * Values for getSource; the constructor does not check that source is one of them.
     */
    public final static int SOURCE_HAL = 0;
    public final static int SOURCE_SYSTEM = 1;
    private int source;
    private Object param;
    private String name;
    
    /**
     * Fields are set once and never changed; param may be any object, including null.
     */
    public SystemEvent(int source, String name, Object param) {
        this.source = source;
        this.param = param;
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }

    /** 
     * Source of the event, SOURCE_HAL or SOURCE_SYSTEM.
     */
    public int getSource(){ return this.source; }
    
    /**
     * Event parameter
     */
    public Object getParam() {
        return this.param;
    }
}
