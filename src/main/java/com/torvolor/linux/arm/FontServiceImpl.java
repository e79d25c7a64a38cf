/*
 * Offers no canonical fonts: the font list is always null, and a requested font name comes back
 * unchanged.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.FontService;

import java.awt.Font;

public class FontServiceImpl implements FontService {

	public FontServiceImpl() {
	}

	public Font[] getAvailableCanonicalFonts(String aFontName) {
		return null;
	}

	public String getCanonicalFontName(String aFontName, String aRequestor) {
		return aFontName;
	}

}
