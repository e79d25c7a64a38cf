/*
 * Stand-in for the host framework: a failure of a word segmenter.
 */
package com.amazon.ebook.util.text.segmenter;

public class SegmenterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SegmenterException(String message)
    {
        super(message);
    }
}
