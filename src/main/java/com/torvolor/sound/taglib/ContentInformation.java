/*
 * Holds one file's tag text fields (title, artist, album, comment, genre) and its numeric year,
 * track and audio properties, all fixed at construction with no setters. The constructor is
 * package-private, so instances come from inside this package, such as the value Taglib's native
 * getContentInformation returns. Units for length and bitrate are set by whatever builds the
 * object.
 */
package com.torvolor.sound.taglib;

public class ContentInformation
{
    private String title;
    private String artist;
    private String album;
    private String comment;
    private String genre;
    private int year;
    private int track;
    private int length;
    private int bitrate;
    private int sampleRate;
    private int channels;
    
    /**
     * Copies each argument into the field of the same name in order, with no checks, so null
     * strings and zero or negative numbers are stored as given.
     */
    ContentInformation( String _title, String _artist, String _album, String _comment,
            String _genre, int _year, int _track, int _length, int _bitrate, int _sampleRate, int _channels )
    {
        title = _title;
        artist = _artist;
        album = _album;
        comment = _comment;
        genre = _genre;
        year = _year;
        track = _track;
        length = _length;
        bitrate = _bitrate;
        sampleRate = _sampleRate;
        channels = _channels;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getArtist()
    {
        return artist;
    }
    
    public String getAlbum()
    {
        return album;
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public String getGenre()
    {
        return genre;
    }
    
    public int getYear()
    {
        return year;
    }
    
    public int getTrack()
    {
        return track;
    }
    
    public int getLength()
    {
        return length;
    }
    
    public int getBitrate()
    {
        return bitrate;
    }
    
    public int getSampleRate()
    {
        return sampleRate;
    }
    
    public int getChannels()
    {
        return channels;
    }
}
