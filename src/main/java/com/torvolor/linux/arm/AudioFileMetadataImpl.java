/*
 * Builds string-keyed maps of audio metadata for two kinds of file. getAudibleFileMetadata reads
 * Audible content information, strips HTML-like tags from the description through processTags and
 * findNextTag, decodes the cover bytes into an AWT Image, and parses the publication date with a
 * pattern chosen by audio format. getAudioFileMetadata reads taglib content information and takes
 * the cover from the first ID3v2 picture frame. The two shared static date parsers are fixed to US
 * locale and UTC and are locked for each parse. The output date formatters are created fresh on
 * each call.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.AudioFileMetadataService;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogMessage;
import com.torvolor.sound.audible.AudibleMeta;
import com.torvolor.sound.audible.AudibleMetaException;
import com.torvolor.sound.audible.ContentInformation;
import com.torvolor.sound.taglib.ID3v2APICFrame;
import com.torvolor.sound.taglib.Taglib;
import com.torvolor.sound.taglib.TaglibException;

import java.awt.Image;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implementation of AudioFileMetadataService that reads metadata with the
 * Audible metadata reader and taglib.
 */
public class AudioFileMetadataImpl implements AudioFileMetadataService 
{
    private static final String YEAR_PATTERN = "yyyy";
    private static final String DAY_PATTERN = "dd-MMM-yyyy";
    /**
     * SimpleDateFormat is not thread-safe, so each parse with these shared static instances holds
     * the instance's lock.
     */
    private static final DateFormat yearFormat = new SimpleDateFormat(YEAR_PATTERN, Locale.US);
    private static final DateFormat dayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.US);
    private final static Log LOG = Log.tm("AudioFileMetadata");
	private final static LogMessage parseErrorMessage = new LogMessage("ParseError",null);

    static 
    {
        // UTC on both parsers makes a year such as "2008" parse to midnight on 1 Jan 2008 UTC
        // whatever the device's zone is. The output formatter below also uses UTC, so the round
        // trip gives back the same year or day.
        yearFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Get Audible file metadata.
     *
     * @param filename The complete path of the audio file.
     * @return The metadata of the file, will always return a map.
     */ 
    public Map getAudibleFileMetadata(String filename) 
    {
        // Returned on every path that does not throw. After an unexpected exception it holds
        // whatever entries were put before the failure.
        Map results = new HashMap();

        try 
        {
	    	ContentInformation ci = AudibleMeta.getContentInformation(filename);
            if (ci == null) 
            {
                // Looks like we weren't able to parse that metadata, move along nothing to see here.
                return results;
            }
            results.put("title", ci.getTitle());
            results.put("author", ci.getAuthor());
            results.put("narrator", ci.getNarrator());
            results.put("provider", ci.getProvider());
            results.put("description", processTags(ci.getDescription()));
            results.put("chapters offset", ci.getChaptersOffset());
            results.put("chapter count", new Integer(ci.getChapterCount()));
            results.put("total time sec", new Integer(ci.getTotalTime()));
            results.put("audio format", new Integer(ci.getAudioFormat()));
            results.put("is format supported", ci.isFormatSupported());
            results.put("playback position", new Integer(ci.getPlaybackPosition()));
            byte[] cover = ci.getCover();
            if (cover != null)
            {
		        // Decoding is left to the default AWT toolkit. The "cover" key is added only when
		        // an Image object comes back.
		        Image image = Toolkit.getDefaultToolkit().createImage(cover);
		        if (image != null)
		        {
		        	results.put("cover", image);
		        }
            }
            // Find publication date
            if (ci.getPublicationDate() != null) 
            {
                try 
                {
                    Date pubDate = null;

		            // Format 3 dates hold only a year. Formats 4 to 7 are parsed day-month-year
		            // with English month abbreviations, such as "05-Mar-2009". Any other format
		            // leaves pubDate null, so neither date key is added.
		            if (ci.getAudioFormat() == 3) 
		            {
		                synchronized (yearFormat) {
		                    pubDate = yearFormat.parse(ci.getPublicationDate());
		                }
		            }
                    else if (ci.getAudioFormat() == 6 ||
		                    ci.getAudioFormat() == 5 ||
		                    ci.getAudioFormat() == 4 ||
                            ci.getAudioFormat() == 7)
		            {
		                synchronized (dayFormat) {
		                    pubDate = dayFormat.parse(ci.getPublicationDate());
		                }
		            }
		            else 
		            {
                        if(Log.baL())
                            LOG.i(parseErrorMessage,null,"Unknown format, cannot parse publication date");
                    }
                    // "publication date parsed" holds the Date. "publication date" is the same
                    // Date formatted again with the same pattern in the default locale, so its
                    // month name can differ from the source text outside English locales.
                    if(pubDate != null) 
		            { 
		                results.put("publication date parsed", pubDate);
		                SimpleDateFormat sdf = null;
		                if (ci.getAudioFormat() == 3) 
		                {
		                    sdf = new SimpleDateFormat(YEAR_PATTERN, Locale.getDefault());
		                }
                        else if (ci.getAudioFormat() == 6 ||
		                        ci.getAudioFormat() == 5 ||
		                        ci.getAudioFormat() == 4 ||
                                ci.getAudioFormat() == 7)
		                {
		                    sdf = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault());
		                }
		                else 
                        {
                            if(Log.baL())
                                LOG.i(parseErrorMessage,null,"Unknown format, cannot parse string publication date");
                        }
                        if(sdf != null) {
                            // Formatting in UTC keeps the day the UTC parser produced; a western
                            // zone would show midnight UTC as the previous day.
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            results.put("publication date", sdf.format(pubDate));
                        }
		            } 
                }
                catch (ParseException ex) 
                {
 	                // A parse failure costs only the two date keys. Every entry put earlier stays
 	                // in the map.
 	                if(Log.baL())
		                  LOG.b(5,parseErrorMessage,null,"Unable to parse publication date",ex);
                }
            } 
            else if(Log.baL())
                LOG.i(parseErrorMessage,null,"Null publication date");
        } 
        catch (AudibleMetaException ex) 
        {
            // Audible metadata errors are passed on to the caller
            throw ex;
        } 
        catch (Exception ex) 
        {
	        // Any other exception is logged and swallowed. AudibleMetaException, caught first, is
	        // thrown on to the caller instead; this compiles without a throws clause, which
	        // requires it to be unchecked.
	        if(Log.baL())
		          LOG.b(5,parseErrorMessage,null,"Unable to parse Audible metadata",ex);
        }
        return results;
    }    
    /**
     * Get Audio file metadata.
     *
     * @param filename The complete path of the audio file.
     *
     * @return The metadata of the file.
     */ 
    public Map getAudioFileMetadata(String filename)
    {
        Map results = new HashMap();  
		Taglib t = Taglib.getInstance();
		// Unlike the Audible path, nothing here guards reading the content information, so its
		// exceptions reach the caller. Only the picture-frame step below is caught.
		com.torvolor.sound.taglib.ContentInformation ci = t.readContentInformation(filename);
		results.put("title", ci.getTitle());
		results.put("artist", ci.getArtist());
		results.put("album", ci.getAlbum());
		results.put("year", new Integer(ci.getYear()));
		results.put("total time sec", new Integer(ci.getLength()));
		results.put("bitrate", new Integer(ci.getBitrate()));
		results.put ("sample rate", new Integer(ci.getSampleRate()));
		results.put ("comment", ci.getComment());
		results.put ("channel", new Integer(ci.getChannels()));
		results.put ("track number", new Integer(ci.getTrack()));
		// Always TRUE on this path, whatever the file contains.
		results.put ("is format supported", Boolean.TRUE);
        try
        {
	    	// Only the first APIC frame supplies the cover. A TaglibException here is logged and
	    	// leaves the map without "cover".
	    	ID3v2APICFrame[] frames = t.readId3v2APICFrameList(filename);
	        if (frames != null && frames.length > 0) 
	        {
	            byte[] image = frames[0].getData();
		        if (image != null)
		        {
				    Image awtImage = Toolkit.getDefaultToolkit().createImage(image);
				    if (awtImage != null)
				    {
				        results.put("cover", awtImage);
				    }
		        }
	        } 
        }
        catch (TaglibException te)
        {     
	        if(Log.baL())
	            LOG.b(5,parseErrorMessage,null,"No id3v2 tag found",te);
        }
	    return results;
    }

    /**
     * A tag found in the buffer. start is the index of '<', name is the text between the brackets
     * including any leading '/', and end is one past '>'. For example, "</b>" at index 7 gives
     * name "/b" and end 7 + 2 + 2 = 11.
     */
    private static final class FoundTag 
    {
        final int start;
        final int end;
        final String name;
        FoundTag(int s, String n) 
        {
            start = s;
            name = n;
            end = start + name.length() + 2;
        }
    }

    /**
     * Rewrites tags in place from left to right. Since a closing tag's name keeps its '/', "</li>"
     * matches neither br nor li and is removed. Null input gives "". Example: "a<br>b<i>c</i>":
     * <br> at 1 becomes "\n" and offset is 2; <i> at 3 is removed and offset is 3; </i> at 4 is
     * removed, giving "a\nbc".
     */
    private  String processTags(String input) 
    {
        if (input == null) 
        {
            return "";
        }
        StringBuffer buf = new StringBuffer(input);

        int offset = 0;
        FoundTag nextTag = findNextTag(buf, offset);
        while (nextTag != null) 
        {
            // br becomes a newline, li a newline and a space; other tags are removed.
	        String replacement = "";
            if ("br".equalsIgnoreCase(nextTag.name))
            {
		        replacement = "\n";
            }
	        else if ("li".equalsIgnoreCase(nextTag.name))
	        {
		        replacement = "\n ";
	        }
            buf.replace(nextTag.start, nextTag.end, replacement);
            // continue right after the inserted replacement
            offset = nextTag.start + replacement.length();
            nextTag = findNextTag(buf, offset);
        }
        return buf.toString();
    }

    /**
     * Looks only at the first '<' at or after offset and the next '>' after it. If that pair is
     * not a tag, it returns null and processTags stops, leaving that text and everything after it
     * unchanged. For example, "x < y <br>" keeps its <br>, because the space after the first '<'
     * fails the letter test.
     */
    private FoundTag findNextTag(StringBuffer buf, int offset) 
    {
        // Find first element tag of the form <[/]alpha-string>
        int start = buf.indexOf("<", offset);
        // With start at -1 this search begins at 0, and the start < 0 test below discards its
        // result.
        int end = buf.indexOf(">", start);
        // end - start < 2 rejects "<>", which has no name character.
        if (start < 0 || end < 0 || end - start  < 2) 
        {
            return null;
        }
        // Don't care about case sensitivity
        // Ignore stuff like </>, 
        int loc = start + 1;
        if (buf.charAt(loc) == '/') 
        {
            loc++;
        }
        // After an optional '/', the name must begin with an ASCII letter, and every remaining
        // character up to '>' must be an ASCII letter or digit. So "<h1>" is a tag, but "<a
        // href=x>" and "</>" are not.
        if (!isAlpha(buf.charAt(loc++))) 
        {
                return null;
        }
        while (loc < end) 
        {
            if (!isAlphaNum(buf.charAt(loc))) 
            {
                return null;
            }
            loc++;
        }
        return  new FoundTag(start, buf.substring(start + 1, end));
    }

    private boolean isAlpha(char c)
    {
        // Character.isLetter alone accepts non-ASCII letters. The c < 0x80 bound limits tag names
        // to A-Z and a-z, and isAlphaNum below adds 0-9.
        return  Character.isLetter(c) && c < 0x80;
    }

    private boolean isAlphaNum(char c) 
    {
        return Character.isLetterOrDigit(c) && c < 0x80;
    }

}
