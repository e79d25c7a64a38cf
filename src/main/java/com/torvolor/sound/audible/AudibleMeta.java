package com.torvolor.sound.audible;

/**
 * Reads the metadata of an .aa audio book file through the jniaudiblemeta native library.
 */
public class AudibleMeta
{
    /**
     * Returns the content information of the file; a file that cannot be read as an .aa
     * file throws AudibleMetaException.
     */
    public static native ContentInformation getContentInformation( String inputFileName )
        throws AudibleMetaException;

    /**
     * Only the static method is offered, so no instance is ever made.
     */
    private AudibleMeta()
    {
    }

    static {
        // A missing library makes the class's first use fail with UnsatisfiedLinkError.
        System.loadLibrary("jniaudiblemeta");
    }
}
