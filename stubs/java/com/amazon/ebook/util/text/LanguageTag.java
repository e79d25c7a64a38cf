/*
 * Stand-in for the host framework: language tags.
 */
package com.amazon.ebook.util.text;

import java.util.Locale;

public class LanguageTag
{
    /**
     * The Locale for the language tag.
     */
    public static Locale T(String tag, boolean strict)
    {
        return Locale.forLanguageTag(tag);
    }
}
