package com.torvolor.sound.audible;

/**
 * Unchecked, like TaglibException, so callers may pass it on without declaring it.
 */
public class AudibleMetaException extends RuntimeException {
    private final static long serialVersionUID = 1L;
    
    /**
     * Only a message is kept, with no cause.
     */
    public AudibleMetaException( String message )
    {
        super( message );
    }
}
