/*
 * Singleton front end to four native tag readers in the jnitaglib library, which the static block
 * loads when the class initializes. Each public read method passes its arguments straight to one
 * native method. readId3v2FrameListMap combines two of them, taking the key list first and then
 * one frame list per key.
 */
package com.torvolor.sound.taglib;

import java.util.HashMap;

public class Taglib
{
    private native ContentInformation getContentInformation( String inputFileName );
    private native String[] id3v2GetFrameListMapKeys( String inputFileName );
    private native ID3v2Frame[] id3v2GetFrameList( String type, String inputFileName );
    private native ID3v2APICFrame[] id3v2GetAPICFrameList( String inputFileName );
    
    public ContentInformation readContentInformation( String inputFileName )
        throws TaglibException
    {
        /* call the jni code */
        return getContentInformation( inputFileName );
    }
    
    public String[] readId3v2FrameListMapKeys( String inputFileName )
        throws TaglibException
    {
        return id3v2GetFrameListMapKeys( inputFileName );
    }
    
    public ID3v2Frame[] readId3v2FrameList( String type, String inputFileName )
        throws TaglibException
    {
        return id3v2GetFrameList( type, inputFileName );
    }
    
    public ID3v2APICFrame[] readId3v2APICFrameList( String inputFileName )
        throws TaglibException
    {
        return id3v2GetAPICFrameList( inputFileName );
    }
    
    public HashMap readId3v2FrameListMap( String inputFileName )
        throws TaglibException
    {
        ID3v2Frame[] frame;
        HashMap map = new HashMap();
        
        String[] keys = id3v2GetFrameListMapKeys( inputFileName );
        // A null key list gives a null map, not an empty one, so callers must check for null.
        if ( keys == null )
            return null;
        
        for ( int i=0; i<keys.length; i++ ) {
            // Each key makes a separate native call that gets the file name again.
            frame = readId3v2FrameList( keys[i], inputFileName );
            
            map.put( keys[i], frame );
        }
        
        return map;
    }
    
    private Taglib()
    {
    }
    
    public static Taglib getInstance()
    {
        // Creates the single instance on first call and returns that same one afterward.
        if( instance == null ) {
            instance = new Taglib();
        }
        return instance;
    }

    static {
        // Throws UnsatisfiedLinkError on class initialization if the library cannot be found.
        System.loadLibrary("jnitaglib");
    } 
    
    private static Taglib instance = null;
}
