/*
 * Wraps one frame's bytes, copied on construction but returned uncopied by getData.
 */
package com.torvolor.sound.taglib;

public class ID3v2Frame
{
    private byte[] data;
    
    ID3v2Frame( byte[] _data )
    {
        data = _data.clone();
    }
    
    public byte[] getData()
    {
        return data;
    }
}
