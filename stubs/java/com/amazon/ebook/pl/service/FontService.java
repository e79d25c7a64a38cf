/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.awt.Font;

public interface FontService
{
    Font[] getAvailableCanonicalFonts(String aFontName);
    String getCanonicalFontName(String aFontName, String aRequestor);
}
