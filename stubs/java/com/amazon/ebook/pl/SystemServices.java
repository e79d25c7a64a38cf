/*
 * Stand-in for the host framework: the platform services that the bundle hands the framework.
 */
package com.amazon.ebook.pl;

import com.amazon.ebook.pl.config.Configuration;
import com.amazon.ebook.pl.registry.AppRegistry;
import com.amazon.ebook.pl.registry.KindleRegistry;
import com.amazon.ebook.pl.service.AmznDHA;
import com.amazon.ebook.pl.service.AudioFileMetadataService;
import com.amazon.ebook.pl.service.CVMService;
import com.amazon.ebook.pl.service.ConnectionUtilities;
import com.amazon.ebook.pl.service.DNSResolverService;
import com.amazon.ebook.pl.service.DeviceCapability;
import com.amazon.ebook.pl.service.DeviceMetrics;
import com.amazon.ebook.pl.service.DeviceService;
import com.amazon.ebook.pl.service.DynamicConfigService;
import com.amazon.ebook.pl.service.ExtractorUtilities;
import com.amazon.ebook.pl.service.FileSystemService;
import com.amazon.ebook.pl.service.FontService;
import com.amazon.ebook.pl.service.Lab126Utils;
import com.amazon.ebook.pl.service.PerfUtils;
import com.amazon.ebook.pl.service.ProcessUtils;
import com.amazon.ebook.pl.service.TokenAuthentication;
import com.amazon.ebook.pl.service.URLBuilder;
import com.amazon.ebook.pl.service.ZHTransliterator;
import com.amazon.kindle.util.lipc.impl.Lipc;
import com.amazon.kindle.util.windowsystem.NativeWindowSystem;

public interface SystemServices
{
    Lipc getLipc();
    NativeWindowSystem getX11TestAPI();
    FileSystemService getFileSystemService();
    boolean hasFeature(String feature);
    Configuration getConfiguration();
    AudioFileMetadataService getAudioFileMetadata();
    DeviceService getDeviceService();
    CVMService getCVMService();
    DNSResolverService getDNSResolverService();
    FontService getFontService();
    KindleRegistry getRegistry();
    AppRegistry getAppRegistry();
    AppRegistry getAppRegistry(String appId);
    ExtractorUtilities getExtratorUtilities();
    ConnectionUtilities getConnectionUtilities();
    DeviceCapability getDeviceCapability();
    Lab126Utils getLab126Utils();
    URLBuilder getURLBuilder();
    TokenAuthentication getTokenAuthentication();
    DynamicConfigService getDynamicConfigService();
    PerfUtils getPerfUtils();
    ProcessUtils getProcessUtils();
    DeviceMetrics getDeviceMetrics();
    ZHTransliterator getZHTransliterator();
    AmznDHA getAmznDHA();
}
