/*
 * Unchecked exception that Taglib's read methods declare, so callers need not catch it.
 */
package com.torvolor.sound.taglib;

public class TaglibException extends RuntimeException {
    private final static long serialVersionUID = 1L;
    
    public TaglibException( String message )
    {
        super( message );
    }
    
    public TaglibException()
    {
        super();
    }
}
