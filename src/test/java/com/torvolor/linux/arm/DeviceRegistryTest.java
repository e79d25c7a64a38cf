/*
 * Reads keys through the registry from the services provider and expects answers from a registry
 * file: a named key's value, an empty key that still exists, a parent path that is not a key, and
 * a bulk get that leaves out unknown keys.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.ebook.pl.registry.KindleRegistry;

import org.junit.Test;

public class DeviceRegistryTest
{
    @Test
    public void answersFromTheRegistryFile()
    {
        KindleRegistry r = new SystemServicesProvider().getRegistry();
        assertEquals("reader", r.get("/app/name"));
        assertTrue(r.exists("/app/empty"));
        assertFalse(r.exists("/app"));
        assertEquals("{/app/name=reader}",
            r.get(new String[] {"/app/name", "/app/none"}).toString());
    }
}
