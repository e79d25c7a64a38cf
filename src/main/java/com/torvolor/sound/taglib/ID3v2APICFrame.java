/*
 * Holds one picture frame's bytes, description, MIME type and numeric picture type for readers
 * from Taglib.
 */
package com.torvolor.sound.taglib;

public class ID3v2APICFrame
{
    private byte[] data;
    private String description;
    private String mimeType;
    private int type;
    
    ID3v2APICFrame( byte[] _data, String _description, String _mimeType, int _type )
    {
        data = _data;
        description = _description;
        mimeType = _mimeType;
        type = _type;
    }
    
    /**
     * Returns the stored array itself, which the constructor also keeps uncopied, so caller edits
     * show here.
     */
    public byte[] getData()
    {
        return data;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getMimeType()
    {
        return mimeType;
    }
    
    public int getType()
    {
        return type;
    }
}
