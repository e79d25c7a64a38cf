package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DNSResolverService;
import com.torvolor.util.dns.DNSResolver;

/**
 * An implementation of DNSResolverService that re-initializes
 * the system resolver.
 */
public class DNSResolverServiceImpl
implements DNSResolverService
{
	
    /** 
     * Re-initialize the system resolver.
     */
    public boolean resInit()
    {
    	return DNSResolver.resInit();
    }
    
    
    

}
