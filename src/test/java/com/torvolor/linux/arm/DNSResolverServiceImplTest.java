/*
 * Checks that asking a fresh resolver service to reinitialise its resolver reports success.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DNSResolverServiceImplTest {

    @Test
    public void resInit() {
        assertTrue(new DNSResolverServiceImpl().resInit());
    }
}
