/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.net.URL;
import java.util.List;
import java.util.Map;

public interface URLBuilder
{
    URL getUrl(String baseUrl, Map param);
    String appendGlobalParamsToUrl(String baseUrl);
    boolean updateGlobalParam(String key, String value);
    boolean updateHeader(String headerName, String headerValue);
    Map getAllAmazonHeaders();
    Map getHeaders(List headerName);
}
