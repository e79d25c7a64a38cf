/*
 * Unchecked exception for frame buffer failures, with the usual four constructors that pass
 * message and cause to RuntimeException.
 */
package com.torvolor.util.framebuffer;

/**
 * FrameBufferException is a RuntimeException for frame buffer events and errors.
 */
public class FrameBufferException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    /**
     * No constructor or setter here changes this field, so getErrorCode returns 0.
     */
    private int errorCode = 0;       
    
    public FrameBufferException(){
        super();
    }

    public FrameBufferException(String message){
        super(message); 
    }

    public FrameBufferException(Throwable cause){
        super(cause);
    }

    public FrameBufferException(String message, Throwable cause){
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
    
}
