/*
 * Provides Chinese word break iterators for ICU, backed by a native segmenter that receives a
 * language tag with each request. Registration installs six instances and keeps their keys for
 * unregistration: three tagged "zh" for simplified Chinese locales and three tagged "zh-Hant" for
 * traditional ones. All instances share one static native segmenter, created by the first
 * constructor call and dropped on unregistration, and each instance keeps only its own tag.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.NativeZHSegmenter;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.Profiler;
import com.amazon.ebook.util.text.LanguageTag;
import com.amazon.ebook.util.text.segmenter.SegmenterException;
import com.amazon.ebook.util.text.segmenter.SegmenterWordIterator;
import com.ibm.icu.text.BreakIterator;

import java.util.Locale;

public class ZHSegmenterWordIterator extends SegmenterWordIterator   {
	
	/**
	 * ICU registration keys; null means nothing is registered, so a second register call does
	 * nothing until unregister clears the array.
	 */
	private static Object[]  registeredIterators = null;
	private static final Log LOG = Log.tm("ZHSegmenterWordIterator");
	private static NativeZHSegmenter segmenter = null;
	private static final String ZH_TAG = "zh";
	private static final String ZH_HANT_TAG = "zh-Hant";
	/**
	 * Tag sent with every segmentation request from this instance, either "zh" or "zh-Hant".
	 */
	private String language = null;
	public static void registerWordBreakIterator() {
		if(Log.baL()) {
			LOG.debug("going to register");
		}
		if(registeredIterators == null) {
			registeredIterators = new Object[6];
			try {
				//For simplified Chinese
				registeredIterators[0] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_TAG), Locale.CHINESE, BreakIterator.KIND_WORD);
				registeredIterators[1] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_TAG), Locale.CHINA, BreakIterator.KIND_WORD);
				registeredIterators[2] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_TAG), new Locale("zh","CN","zh"), BreakIterator.KIND_WORD);
				
				//For Traditional Chinese
				registeredIterators[3] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_HANT_TAG), Locale.TRADITIONAL_CHINESE, BreakIterator.KIND_WORD);
				// These two traditional Chinese locales come from LanguageTag.T with "zh-Hant" and
				// "zh-Hant-TW" instead of from Locale constants.
				registeredIterators[4] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_HANT_TAG), LanguageTag.T(ZH_HANT_TAG, false), BreakIterator.KIND_WORD);
				registeredIterators[5] = BreakIterator.registerInstance(new ZHSegmenterWordIterator(ZH_HANT_TAG), LanguageTag.T("zh-Hant-TW", false), BreakIterator.KIND_WORD);
				if(Log.baL()) {
					LOG.debug("registration successful");
				}
			} 
			catch (Exception e) {
				// A failure leaves the later slots null, which unregister skips, and since
				// registeredIterators stays non-null, register does not try again until unregister
				// runs.
				LOG.b(Log.fuv, null, "ZHSegmenterWordIterator Registration failed", e);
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
	
	private ZHSegmenterWordIterator(String lang) {
		language = lang;
		if(segmenter == null)
			segmenter =  new NativeZHSegmenterImpl();
	}
	
	protected void buildBreakPositions(String str, int offset)
			throws SegmenterException
	{
		fEk.clear(); 
		// Null text gives the single break position 0 without calling native code.
		if(str == null)
		{
			fEk.add(new Integer(0));
			return;
		}
		int[] result = null;
		if(segmenter != null) {
			Profiler profiler = new Profiler("ZHNativeSegmenter-BuildBreakPositions");
			profiler.mark();
			// Sends this instance's tag with the text, so iterators for the two scripts share one
			// segmenter but send different tags.
			result = segmenter.segmentText(str, language);
			profiler.dump("End ZHNativeSegmenter.");
			if(result == null) {
				throw new SegmenterException("ZHSegmenterWordIterator: NativeZHSegmenter returned null");
			}
			for(int counter =0; counter<result.length; counter++) {
				// Native positions are relative to str, and adding offset moves them into the
				// caller's text; for example 3 with offset 20 becomes 23.
				fEk.add(new Integer(result[counter] + offset));
			}
		}
		else {
			// Reached only after unregisterWordBreakIterator has dropped the shared segmenter.
			throw new SegmenterException("Unable to build breakpositions since NativeZHsegmenter returned NULL");
		}
		
	}	
	

}
