/*
 * Tests the application registry that SystemServicesProvider returns. It covers registering
 * handlers from JSON, keeping them in a database file across close and reopen, nested open and
 * close on the shared registry, and MIME type and extension lookup. It also checks the
 * NullPointerException thrown for each null argument, whose message must be the parameter's name.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.ebook.pl.registry.AppRegistry;
import com.amazon.ebook.pl.registry.RegistryException;

import java.io.File;
import java.net.URI;

import org.junit.Test;

public class AppRegistryImplTest
{
    /**
     * Builds a registration for content epub with an icon named after the handler, e.g. json("h1",
     * "open") gives icon h1.png.
     */
    private static String json(String h, String i)
    {
        return "{\"handlerId\":\"" + h + "\",\"interfaceId\":\"" + i
            + "\",\"contentId\":\"epub\",\"icon\":\"" + h + ".png\"}";
    }

    /**
     * Passes only when register throws RegistryException; the AssertionError from fail is not
     * caught, so an accepted string fails the test.
     */
    private static void rejects(AppRegistry r, String json)
    {
        try {
            r.register(json);
            fail(json);
        } catch (RegistryException e) {
        }
    }

    @Test
    public void registersHandlersInTheDatabase() throws Exception
    {
        File f = File.createTempFile("appreg", ".db");
        f.deleteOnExit();
        SystemServicesProvider p = new SystemServicesProvider();
        AppRegistry r = p.getAppRegistry(f.getPath());
        r.open();
        r.register(json("h1", "open"));
        r.register(json("h2", "open"));
        r.register(json("h2", "read"));
        r.setDefaultHandlerId("open", "epub", "h1");
        r.close();
        // A new registry on the same path shows that the handlers and the default outlived the
        // close.
        r = p.getAppRegistry(f.getPath());
        r.open();
        // Lists are compared through toString, so their order matters as well as their content.
        assertEquals("[h1, h2]", r.getHandlerIds("open", "epub").toString());
        assertEquals("h1", r.getDefaultHandlerId("open", "epub"));
        assertEquals("[open, read]", r.getInterfaces("epub").toString());
        assertEquals("[epub]", r.getContentIds().toString());
        assertEquals("h2.png", r.getProperty("h2", "icon"));
        r.unregister("h2", "read");
        assertEquals("[open]", r.getInterfaces("epub").toString());
        // Removing a whole handler also drops its default and its properties, as the null checks
        // below expect.
        r.unregister("h1");
        assertEquals("[h2]", r.getHandlerIds().toString());
        assertNull(r.getDefaultHandlerId("open", "epub"));
        assertNull(r.getProperty("h1", "icon"));
        rejects(r, "{");
        // A JSON object with only a handlerId must be refused as well as malformed JSON.
        rejects(r, "{\"handlerId\":\"h3\"}");
        r.close();
    }

    @Test
    public void sharedRegistryKeepsHandlersAcrossNestedOpens() throws Exception
    {
        AppRegistry r = new SystemServicesProvider().getAppRegistry();
        r.close();
        r.open();
        r.open();
        // Removes any handler of this name left from an earlier run before registering it again.
        r.unregister("shared");
        r.register(json("shared", "open"));
        // Two opens and one close leave the registry open, so the query below still works.
        r.close();
        assertTrue(r.getHandlerIds().contains("shared"));
        r.close();
        // Once the closes match the opens, a query must throw RegistryException.
        try {
            r.getHandlerIds();
            fail();
        } catch (RegistryException e) {
        }
        r.open();
        assertTrue(r.getHandlerIds().contains("shared"));
        r.unregister("shared");
        r.close();
    }

    @Test
    public void mapsMimeTypesAndExtensions() throws Exception
    {
        AppRegistry r = new SystemServicesProvider().getAppRegistry();
        // Only the last path segment's extension counts, regardless of case; the dot in directory
        // b.x plays no part, and a dot only in a directory name yields null.
        assertEquals("application/epub+zip", r.getMimeType(new URI("file:///b.x/book.EPUB")));
        assertNull(r.getMimeType(new URI("file:///b.epub/book")));
        assertEquals("jpg", r.getExtension("image/jpeg"));
    }

    @Test
    public void nullArgumentsAreNamed() throws Exception
    {
        AppRegistry r = new SystemServicesProvider().getAppRegistry();
        // names[i] is the message expected for case i, so a new case needs its name at the same
        // index; the default branch is index 15.
        String[] names = {"interface", "contentId", "interface", "contentId", "contentId",
            "locationUri", "mimetype", "handlerId", "key", "json", "interface", "handlerId",
            "handlerId", "interface", "handlerId", "contentId"};
        for (int i = 0; i < names.length; i++) {
            try {
                switch (i) {
                case 0: r.getHandlerIds(null, "c"); break;
                case 1: r.getHandlerIds("i", null); break;
                case 2: r.getDefaultHandlerId(null, "c"); break;
                case 3: r.getDefaultHandlerId("i", null); break;
                case 4: r.getInterfaces(null); break;
                case 5: r.getMimeType(null); break;
                case 6: r.getExtension(null); break;
                case 7: r.getProperty(null, "k"); break;
                case 8: r.getProperty("h", null); break;
                case 9: r.register(null); break;
                case 10: r.unregister("h", null); break;
                case 11: r.unregister(null, "i"); break;
                case 12: r.unregister(null); break;
                case 13: r.setDefaultHandlerId(null, "c", "h"); break;
                case 14: r.setDefaultHandlerId("i", "c", null); break;
                default: r.setDefaultHandlerId("i", null, "h");
                }
                fail(names[i]);
            } catch (NullPointerException e) {
                assertEquals(names[i], e.getMessage());
            }
        }
    }
}
