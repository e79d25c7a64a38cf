/*
 * Forwards device and clickstream metric records to static native methods in the metricsjni
 * library and returns their int results unchanged. Each constructor call runs the native init with
 * the library name. If that init fails it only logs an error, and later record calls still go
 * straight to native code.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DeviceMetrics;
import com.amazon.ebook.util.log.Log;

import java.util.Map;

public class DeviceMetricsImpl implements DeviceMetrics
{
	
	public static final String metricsLibraryName = "com.torvolor.linux.arm.metrics";
	
	public final static Log LOG = Log.tm("DeviceMetricsImpl");
	
	static 
	{
        System.loadLibrary("metricsjni");
    }
    

    public DeviceMetricsImpl() {
       	
		// The failure is logged but not stored, so nothing later retries the init.
		if(!initCvmMetricsLipcNative(metricsLibraryName)){
			LOG.error("Error setting LipcHandle for Metrics Library");
		}
    }
    
	public final int recordDeviceMetric(String domain,String group,String type,int count,Map data,int flags,int minSize){
		
		return recordDeviceMetricNative(domain, group, type, count, data, flags, minSize);
		
	}

	public final int recordClickstreamMetric(String eventType, String category, Map data, Map types) {
		return recordClickstreamMetricNative(eventType, category, data, types);
	}

	/**
	 * Takes the same arguments as recordClickstreamMetric but goes to a separate native method.
	 */
	public final int recordClickstreamMetricUserOpt(String eventType, String category, Map data, Map types) {
		return recordClickstreamMetricNativeUserOpt(eventType, category, data, types);
	}

	private native static int recordDeviceMetricNative(String domain,String group,String type,int count,Map data,int flags,int minSize);

	private native static int recordClickstreamMetricNative(String eventType, String category, Map data, Map types);

	private native static boolean initCvmMetricsLipcNative(String metricsLibraryName);

	private native static int recordClickstreamMetricNativeUserOpt(String eventType, String category, Map data, Map types);

    
}
