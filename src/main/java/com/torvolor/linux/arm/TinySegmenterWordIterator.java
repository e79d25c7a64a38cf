/*
 * Provides a Japanese word break iterator for ICU that takes its break positions from a native
 * segmenter. registerWordBreakIterator installs one instance for each of three Japanese locales
 * and keeps the registration keys. unregisterWordBreakIterator removes them and drops the native
 * segmenter that all instances share, which the next constructor call creates again.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.NativeTinySegmenter;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.Profiler;
import com.amazon.ebook.util.text.segmenter.SegmenterException;
import com.amazon.ebook.util.text.segmenter.SegmenterWordIterator;
import com.ibm.icu.text.BreakIterator;

import java.util.Locale;

public class TinySegmenterWordIterator extends SegmenterWordIterator   {
	
	/**
	 * ICU registration keys; null means nothing is registered, and a non-null array makes a
	 * further register call do nothing.
	 */
	private static Object[]  registeredIterators = null;
	private static final Log LOG = Log.tm("TinySegmenterWordIterator");
	private static NativeTinySegmenter segmenter = null;
	
	public static void registerWordBreakIterator() {
		if(Log.baL()) {
			LOG.debug("going to register");
		}
		if(registeredIterators == null) {
			registeredIterators = new Object[3];
			try {
				registeredIterators[0] = BreakIterator.registerInstance(new TinySegmenterWordIterator(), Locale.JAPANESE, BreakIterator.KIND_WORD);
				registeredIterators[1] = BreakIterator.registerInstance(new TinySegmenterWordIterator(), Locale.JAPAN, BreakIterator.KIND_WORD);
				registeredIterators[2] = BreakIterator.registerInstance(new TinySegmenterWordIterator(), new Locale("ja","JP","ja"), BreakIterator.KIND_WORD);
				
				if(Log.baL()) {
					LOG.debug("registration successful");
				}
			} 
			catch (Exception e) {
				// When a registration throws, the slots after it stay null and unregister skips
				// them; the array itself stays non-null, so no later register call retries until
				// unregister has run.
				LOG.b(Log.fuv, null, "TinySegmenterWordIterator Registration failed", e);
			}
		}
	}
	
	public static void unregisterWordBreakIterator() {
		if(registeredIterators != null) {
			for(int i=0; i<registeredIterators.length; i++) {
				Object expected = registeredIterators[i];
				if(expected != null) {
					BreakIterator.unregister(expected);
				}
			}
			registeredIterators = null;
		}
		segmenter = null;
	}
	
	/**
	 * Private, so instances come only from registerWordBreakIterator; the first one creates the
	 * native segmenter that all instances share.
	 */
	private TinySegmenterWordIterator() {
		if(segmenter == null)
			segmenter =  new NativeTinySegmenterImpl();
	}
	
	protected void buildBreakPositions(String str, int offset)
			throws SegmenterException
	{
		fEk.clear(); 
		// Null text yields the single break position 0.
		if(str == null)
		{
			fEk.add(new Integer(0));
			return;
		}
		int[] result = null;
		if(segmenter != null) {
			Profiler profiler = new Profiler("NativeTinySegmenter-BuildBreakPositions");
			profiler.mark();
			result = segmenter.segmentText(str);
			profiler.dump("End NativeTinySegmenter.");
			if(result == null) {
				throw new SegmenterException("TinySegmenterWordIterator: NativeTinySegmenter returned null");
			}
			// Shifts each native position by offset; for example native positions {0, 2, 5} with
			// offset 10 become 10, 12 and 15.
			for(int counter =0; counter<result.length; counter++) {
				fEk.add(new Integer(result[counter] + offset));
			}
		}
		else {
			// The segmenter is null only after unregisterWordBreakIterator, so an iterator still
			// in use at that point fails here.
			throw new SegmenterException("Unable to build breakpositions since NativeTinysegmenter returned NULL");
		}
		
	}	
	

}
