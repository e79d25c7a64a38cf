/*
 * Checks the URL builder obtained from SystemServicesProvider. It covers form-encoding of query
 * parameters, global parameters appended to an existing URL, and storage and lookup of headers.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.ebook.pl.service.URLBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class URLBuilderImplTest
{
    private final URLBuilder b = new SystemServicesProvider().getURLBuilder();

    @Test
    public void buildsUrlWithEncodedParameters()
    {
        Map m = new LinkedHashMap();
        m.put("q", "a b&c");
        m.put("n", "\u00e9/");
        // The expected string traces the encoding: a space becomes '+', '&' becomes %26, '/'
        // becomes %2F, and é becomes its two UTF-8 bytes %C3%A9. LinkedHashMap keeps q ahead of n.
        assertEquals("http://h/p?q=a+b%26c&n=%C3%A9%2F", b.getUrl("http://h/p", m).toString());
        // A null base URL or a null parameter map gives null rather than a URL.
        assertNull(b.getUrl(null, m));
        assertNull(b.getUrl("http://h/p", null));
    }

    @Test
    public void appendsGlobalParameters()
    {
        // A null key is refused with false. The value 'v w' is expected later as v+w, joined with
        // '&' after the URL's existing query a=1.
        assertTrue(b.updateGlobalParam("k", "v w"));
        assertFalse(b.updateGlobalParam(null, "x"));
        assertEquals("http://h/?a=1&k=v+w", b.appendGlobalParamsToUrl("http://h/?a=1"));
    }

    @Test
    public void keepsHeaders()
    {
        b.updateHeader("H1", "v1");
        b.updateHeader("H2", "v2");
        // Copying into a TreeMap sorts the keys, so the string does not depend on the order of the
        // map the builder returns.
        assertEquals("{H1=v1, H2=v2}", new TreeMap(b.getAllAmazonHeaders()).toString());
        // Only requested names that were set come back; X was never set and is absent.
        assertEquals("{H1=v1}", b.getHeaders(Arrays.asList(new String[] {"H1", "X"})).toString());
    }
}
