/*
 * Builds URLs and request headers through a native library, putting null checks on the arguments
 * before each native call and turning native results into Java types. getUrl parses the native
 * string into a URL, and the update methods turn a native status of 0 into true.
 * appendGlobalParamsToUrl logs its result when Log.baL() is true.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.URLBuilder;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Implementation of URLBuilder interface.
 *
 */
public class URLBuilderImpl implements URLBuilder {

	private static final Log LOG = Log.tm("URLBuilderImpl");
	static {

		System.loadLibrary("urlbuilderjni");
	}

    /**
     * Log message with a single "url" field, filled with the string that comes back from native
     * code.
     */
    private final static LogMessage appendGlobalsUrlMessage =
    	new LogMessage("AppendGlobalsURL",
    				   new String[] { "url" });
	
	
	public URLBuilderImpl() {
		
	}
	
	/**
	 * Returns null when either argument is null, when the native call yields null, or when the
	 * returned string is not a valid URL, and callers cannot tell these cases apart.
	 */
	public URL getUrl(String baseUrl, Map param) {
		if (baseUrl == null || param == null) {
			return null;
		}
		
		String urlString = getUrlNative(baseUrl,param);
		if(urlString == null) {
			return null;
		}
		
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}
	
	/**
     * Takes a URL and returns it with the
     * global params appended
     * @param baseUrl
     * @return newly build URL
     */
    public String appendGlobalParamsToUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        String urlString = appendGlobalParamsToUrlNative(baseUrl);
        if(Log.baL()) {
            // The logged value is null when the native call returns null.
            LOG.i(appendGlobalsUrlMessage,new String[] {urlString}, null);
        }
        return urlString;
    }
    /**
     * Updates the param map for given key and value.
     *
     * @param key
     * @param value
     * @return True if the update succeeded. False if key is null or the update failed.
     */
    public boolean updateGlobalParam(String key, String value) {
        if(key == null) {return false;}
        int isupdated = updateGlobalParamNative(key,value);
        // Only a native return of 0 counts as success; any other value, such as -1, gives false.
        return isupdated==0;
    }
    
	public boolean updateHeader(String headerName, String headerValue) {
		// Only a null name is rejected here; a null value is passed on to native code.
		if(headerName == null) {return false;}
		int isUpdated = updateHeaderNative(headerName, headerValue);
		return (isUpdated == 0);
	}
	

	public Map getAllAmazonHeaders() {		
		return getAllAmazonHeadersNative();
	}   

	public Map getHeaders(List headerName) {
		if(headerName == null) {return null;}
		return getHeadersNative(headerName);
	}
	
	private static native String getUrlNative(String baseUrl, Map param); 
    private static native String appendGlobalParamsToUrlNative(String baseUrl);
    private static native int updateGlobalParamNative(String key, String value);
    private static native int updateHeaderNative(String headerName, String headerValue);
	private static native Map getAllAmazonHeadersNative();
	private static native Map getHeadersNative(List headerName);
	
}
