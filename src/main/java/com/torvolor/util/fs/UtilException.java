/*
 * Checked exception that Util.getMountFlags throws when the mount table is missing or unreadable.
 */
package com.torvolor.util.fs;

public class UtilException extends Exception {
    private final static long serialVersionUID = 1L;
    
    public UtilException( String message )
    {
        super( message );
    }
    
    public UtilException()
    {
        super();
    }
}
