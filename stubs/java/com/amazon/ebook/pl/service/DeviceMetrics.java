/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.util.Map;

public interface DeviceMetrics
{
    int recordDeviceMetric(String domain, String group, String type, int count, Map data, int flags, int minSize);
    int recordClickstreamMetric(String eventType, String category, Map data, Map types);
    int recordClickstreamMetricUserOpt(String eventType, String category, Map data, Map types);
}
