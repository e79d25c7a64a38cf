/*
 * Checks that the Japanese and Chinese word iterators, once registered, are what ICU's
 * BreakIterator returns for their locales, and that they walk text at the boundaries the native
 * segmenters report. Unregistering must bring back the default iterator.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.util.text.LanguageTag;
import com.ibm.icu.text.BreakIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;
import org.junit.Test;

public class SegmenterWordIteratorsTest {

    private static void walk(Locale locale, String s, int[] breaks, Class type) {
        // At least four boundaries are needed for the preceding checks at the end.
        assertTrue(breaks.length > 3);
        BreakIterator it = BreakIterator.getWordInstance(locale);
        assertSame(type, it.getClass());
        // Embeds s between ab and c with the iterator limited to s, so every boundary is offset by
        // 2 and text outside the range must be ignored.
        it.setText(new StringCharacterIterator("ab" + s + "c", 2, s.length() + 2, 2));
        assertEquals(breaks[0] + 2, it.first());
        for (int i = 1; i < breaks.length; i++) {
            assertEquals(breaks[i] + 2, it.next());
        }
        assertEquals(BreakIterator.DONE, it.next());
        int end = breaks.length - 1;
        // preceding from the last boundary gives the one before it, and preceding from the third
        // gives the second, after which next must return the third again.
        assertEquals(breaks[end - 1] + 2, it.preceding(breaks[end] + 2));
        assertEquals(breaks[1] + 2, it.preceding(breaks[2] + 2));
        assertEquals(breaks[2] + 2, it.next());
    }

    @Test
    public void japaneseWords() {
        String s = "私は東京で日本語を勉強しています。";
        TinySegmenterWordIterator.registerWordBreakIterator();
        walk(Locale.JAPAN, s, new NativeTinySegmenterImpl().segmentText(s), TinySegmenterWordIterator.class);
        TinySegmenterWordIterator.unregisterWordBreakIterator();
        assertFalse(BreakIterator.getWordInstance(Locale.JAPAN) instanceof TinySegmenterWordIterator);
    }

    @Test
    public void chineseWords() {
        String s = "我们在北京学习中文。", t = "我們在臺北學習中文。";
        // The traditional-script locale is checked separately, with its own sentence and the
        // zh-Hant segmenter.
        Locale hant = LanguageTag.T("zh-Hant-TW", false);
        NativeZHSegmenterImpl zh = new NativeZHSegmenterImpl();
        ZHSegmenterWordIterator.registerWordBreakIterator();
        walk(Locale.CHINA, s, zh.segmentText(s, "zh"), ZHSegmenterWordIterator.class);
        walk(hant, t, zh.segmentText(t, "zh-Hant"), ZHSegmenterWordIterator.class);
        ZHSegmenterWordIterator.unregisterWordBreakIterator();
        assertFalse(BreakIterator.getWordInstance(hant) instanceof ZHSegmenterWordIterator);
    }

    @Test
    public void hanToLatin() {
        // Han text comes back as pinyin with tone marks, one syllable per character, separated by
        // spaces.
        assertEquals("zhōng wén", new ZHTransliteratorImpl().transHan2Latin("中文"));
    }
}
