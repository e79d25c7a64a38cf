/*
 * Writes small MP3 and .aa files into a temporary folder and checks what AudioFileMetadataImpl and
 * Taglib read from them. The checks cover ID3v2 text frames, the cover image, stream properties,
 * .aa header fields, codec-to-format mapping, HTML removal from descriptions and publication date
 * parsing. They also cover the exceptions raised for files of the wrong kind.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.torvolor.sound.audible.AudibleMetaException;
import com.torvolor.sound.taglib.ID3v2Frame;
import com.torvolor.sound.taglib.Taglib;
import com.torvolor.sound.taglib.TaglibException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Date;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioFileMetadataImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AudioFileMetadataImpl reader = new AudioFileMetadataImpl();

    /**
     * Encodes a blank 3 by 2 PNG; a decoded cover is recognised by its width of 3.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", b);
        return b.toByteArray();
    }

    private static int width(Object image) {
        return new ImageIcon((Image) image).getIconWidth();
    }

    /**
     * Writes one ID3v2.3 frame: a four-character ID, a four-byte size, two flag bytes, then a 0
     * encoding byte (ISO-8859-1) before the text and raw tail, all counted in the size.
     */
    private static void frame(DataOutputStream d, String id, String text, byte[] tail) throws IOException {
        byte[] b = ("\0" + text).getBytes("ISO-8859-1");
        d.writeBytes(id);
        d.writeInt(b.length + tail.length);
        d.writeShort(0);
        d.write(b);
        d.write(tail);
    }

    private String mp3(boolean tagged) throws IOException {
        File f = tmp.newFile();
        DataOutputStream d = new DataOutputStream(new FileOutputStream(f));
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tag);
        // Pairs of frame ID and text. COMM text holds a language code, an empty description and
        // the comment. APIC text holds the MIME type, a picture-type byte and an empty
        // description, and the PNG is appended as its tail when i is 12.
        String[] texts = { "TIT2", "Song", "TPE1", "Band", "TALB", "Disc", "TYER", "2001", "TRCK", "7",
                "COMM", "eng\0Nice", "APIC", "image/png\0\3\0" };
        for (int i = 0; i < texts.length; i += 2) {
            frame(t, texts[i], texts[i + 1], i == 12 ? png() : new byte[0]);
        }
        if (tagged) {
            d.writeBytes("ID3\3\0\0");
            // The tag size is syncsafe, 7 bits per byte; this shift form is right below 16384,
            // e.g. 300 is written as 2 << 8 | 44, read back as 2 * 128 + 44.
            d.writeInt(tag.size() >> 7 << 8 | tag.size() & 127);
            tag.writeTo(d);
        }
        // Twenty equal 417-byte audio frames, each a 4-byte header and a zeroed body, are the
        // stream from which readsMp3Tags expects bitrate, rate and channels.
        for (int i = 0; i < 20; i++) {
            d.writeInt(0xFFFB9000);
            d.write(new byte[413]);
        }
        d.close();
        return f.getPath();
    }

    @Test
    public void readsMp3Tags() throws IOException {
        Map m = reader.getAudioFileMetadata(mp3(true));
        assertEquals("Song|Band|Disc|2001|7|Nice|128|44100|2", m.get("title") + "|" + m.get("artist") + "|"
                + m.get("album") + "|" + m.get("year") + "|" + m.get("track number") + "|" + m.get("comment")
                + "|" + m.get("bitrate") + "|" + m.get("sample rate") + "|" + m.get("channel"));
        assertEquals(3, width(m.get("cover")));
    }

    @Test
    public void id3v2FramesAndErrors() throws IOException {
        Map frames = Taglib.getInstance().readId3v2FrameListMap(mp3(true));
        assertTrue(frames.containsKey("APIC"));
        ID3v2Frame[] title = (ID3v2Frame[]) frames.get("TIT2");
        assertTrue(new String(title[0].getData(), "ISO-8859-1").endsWith("Song"));
        try {
            Taglib.getInstance().readId3v2FrameListMap(mp3(false));
            fail();
        } catch (TaglibException e) {
        }
        // Without a tag the file still reads, but without a cover.
        assertNull(reader.getAudioFileMetadata(mp3(false)).get("cover"));
        try {
            reader.getAudioFileMetadata(tmp.newFile("junk.txt").getPath());
            fail();
        } catch (TaglibException e) {
        }
    }

    private Map aa(String codec, String date) throws IOException {
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(dict);
        String[] pairs = { "title", "Book", "author", "Ann", "narrator", "Ned", "provider", "Pub",
                "description", "One<br>two<li>three</li><b>!</b>", "codec", codec, "pubdate", date };
        o.writeInt(pairs.length / 2);
        for (int i = 0; i < pairs.length; i++) {
            o.writeUTF(pairs[i]);
        }
        byte[] cover = png();
        int n = dict.size(), c = cover.length;
        // Nine ints make a 36-byte header, so the dictionary starts at 36 and the cover at 36 + n.
        // The header records those offsets with the lengths n and c, led by the total length 36 +
        // n + c.
        int[] head = { 36 + n + c, 0x57907536, 2, 1, 36, n, 2, 36 + n, c };
        File f = tmp.newFile();
        DataOutputStream d = new DataOutputStream(new FileOutputStream(f));
        for (int i = 0; i < head.length; i++) {
            d.writeInt(head[i]);
        }
        dict.writeTo(d);
        d.write(cover);
        d.close();
        return reader.getAudibleFileMetadata(f.getPath());
    }

    private static long date(Map m) {
        return ((Date) m.get("publication date parsed")).getTime();
    }

    @Test
    public void readsAudibleHeader() throws IOException {
        Map m = aa("mp332", "05-Mar-2005");
        assertEquals("Book|Ann|Ned|Pub|4", m.get("title") + "|" + m.get("author") + "|" + m.get("narrator")
                + "|" + m.get("provider") + "|" + m.get("audio format"));
        // <br> becomes a newline, <li> a newline and a space, and the other tags are dropped.
        assertEquals("One\ntwo\n three!", m.get("description"));
        assertEquals(3, width(m.get("cover")));
        // Both expected times are whole multiples of 86400000 ms, so parsed dates fall at midnight
        // UTC, and a year alone gives the start of that year.
        assertEquals(1109980800000L, date(m));
    }

    @Test
    public void audiblePublicationDateAndErrors() throws IOException {
        Map m = aa("acelp16", "2005");
        assertEquals(3, m.get("audio format"));
        assertEquals(1104537600000L, date(m));
        m = aa("acelp85", "2005");
        assertEquals(2, m.get("audio format"));
        // With codec acelp85 the same year-only date leaves no parsed value.
        assertNull(m.get("publication date parsed"));
        try {
            reader.getAudibleFileMetadata(mp3(true));
            fail();
        } catch (AudibleMetaException e) {
        }
    }
}
