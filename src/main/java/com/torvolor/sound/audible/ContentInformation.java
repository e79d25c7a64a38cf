/*
 * Holds the metadata that AudibleMeta.getContentInformation reads from an .aa file in thirteen
 * fields. The constructor sets each field once and a getter returns it, and there are no setters.
 * The two arrays are stored and returned as the same reference, though, so a caller that writes
 * into getCover or getChaptersOffset changes what later callers see.
 */
package com.torvolor.sound.audible;

/**
 * Value holder for one .aa audio book file's metadata; the constructor is package-private, so only the
 * native reader creates instances.
 */
public class ContentInformation
{
    private String title;
    private String author;
    private String narrator;
    private String provider;
    private String description;
    /**
     * Stored as given; nothing here checks that its length matches chapterCount.
     */
    private int[] chaptersOffset;
    private int chapterCount;
    private int totalTime;
    private int audioFormat;
    private boolean formatSupported;
    private int playbackPosition;
    private byte[] cover;
    private String publicationDate;
    
    /**
     * Takes the values in field order without null or range checks, so whatever the native reader
     * passes is stored unchanged.
     */
    ContentInformation( String _title, String _author, String _narrator, String _provider,
            String _description, int[] _chaptersOffset, int _chapterCount, int _totalTime,
            int _audioFormat, boolean _formatSupported, int _playbackPosition, byte[] _cover,
            String _publicationDate )
    {
        title = _title;
        author = _author;
        narrator = _narrator;
        provider = _provider;
        description = _description;
        chaptersOffset = _chaptersOffset;
        chapterCount = _chapterCount;
        totalTime = _totalTime;
        audioFormat = _audioFormat;
        formatSupported = _formatSupported;
        playbackPosition = _playbackPosition;
        cover = _cover;
        publicationDate = _publicationDate;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getAuthor()
    {
        return author;
    }
    
    public String getNarrator()
    {
        return narrator;
    }
    
    public String getProvider()
    {
        return provider;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public int[] getChaptersOffset()
    {
        return chaptersOffset;
    }
    
    public int getChapterCount()
    {
        return chapterCount;
    }
    
    /**
     * Total playing time in seconds.
     */
    public int getTotalTime()
    {
        return totalTime;
    }
    
    public int getAudioFormat()
    {
        return audioFormat;
    }
    
    public boolean isFormatSupported()
    {
        return formatSupported;
    }
    
    public int getPlaybackPosition()
    {
        return playbackPosition;
    }
    
    public byte[] getCover()
    {
        return cover;
    }
    
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    public String getPublicationDate()
    {
        return publicationDate;
    }
}
