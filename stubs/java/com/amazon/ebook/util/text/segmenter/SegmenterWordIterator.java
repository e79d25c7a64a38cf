/*
 * Stand-in for the host framework: an ICU word iterator over the break positions a segmenter builds.
 */
package com.amazon.ebook.util.text.segmenter;

import com.ibm.icu.text.BreakIterator;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

public abstract class SegmenterWordIterator extends BreakIterator
{
    /** Break positions (Integer), in text order. */
    protected List fEk = new ArrayList();

    private CharacterIterator text = new StringCharacterIterator("");
    private int index;

    protected abstract void buildBreakPositions(String str, int offset) throws SegmenterException;

    public void setText(CharacterIterator newText)
    {
        text = newText;
        StringBuffer sb = new StringBuffer();
        for (char c = newText.first(); c != CharacterIterator.DONE; c = newText.next()) {
            sb.append(c);
        }
        newText.first();
        try {
            buildBreakPositions(sb.toString(), newText.getBeginIndex());
        } catch (SegmenterException e) {
            fEk.clear();
            fEk.add(new Integer(newText.getBeginIndex()));
            fEk.add(new Integer(newText.getEndIndex()));
        }
        index = 0;
    }

    public CharacterIterator getText()
    {
        return text;
    }

    private int at(int i)
    {
        return ((Integer) fEk.get(i)).intValue();
    }

    public int current()
    {
        return fEk.isEmpty() ? DONE : at(index);
    }

    public int first()
    {
        index = 0;
        return current();
    }

    public int last()
    {
        index = Math.max(fEk.size() - 1, 0);
        return current();
    }

    public int next()
    {
        if (index >= fEk.size() - 1) {
            return DONE;
        }
        return at(++index);
    }

    public int previous()
    {
        if (index <= 0) {
            return DONE;
        }
        return at(--index);
    }

    public int next(int n)
    {
        int result = current();
        for (; n > 0 && result != DONE; n--) {
            result = next();
        }
        for (; n < 0 && result != DONE; n++) {
            result = previous();
        }
        return result;
    }

    public int following(int offset)
    {
        for (int i = 0; i < fEk.size(); i++) {
            if (at(i) > offset) {
                index = i;
                return at(i);
            }
        }
        last();
        return DONE;
    }

    public int preceding(int offset)
    {
        for (int i = fEk.size() - 1; i >= 0; i--) {
            if (at(i) < offset) {
                index = i;
                return at(i);
            }
        }
        first();
        return DONE;
    }

    public Object clone()
    {
        SegmenterWordIterator copy = (SegmenterWordIterator) super.clone();
        copy.fEk = new ArrayList(fEk);
        return copy;
    }
}
