package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.CVMService;

/**
 * Callers are not tracked, so this always returns null.
 */
public class CVMServiceImpl implements CVMService
{	
	public CVMServiceImpl()
	{
		
	}
	
	/**
	 * Every step value yields null; the negative check has no separate effect.
	 */
	public java.lang.Class getCallerClass(int step)
	{
		if (step < 0)
		{
			return null;
		}
		
		return null;
	}
}
