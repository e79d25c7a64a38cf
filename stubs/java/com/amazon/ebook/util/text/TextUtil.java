/*
 * Stand-in for the host framework: text helpers.
 */
package com.amazon.ebook.util.text;

import java.util.ArrayList;
import java.util.List;

public class TextUtil
{
    /**
     * Splits s at each delim into at most max parts; the last part keeps the rest.
     */
    public static String[] split(String s, String delim, int max)
    {
        List parts = new ArrayList();
        int from = 0;
        int at;
        while (parts.size() < max - 1 && (at = s.indexOf(delim, from)) >= 0) {
            parts.add(s.substring(from, at));
            from = at + delim.length();
        }
        parts.add(s.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }
}
