/*
 * Acts as an OSGi bundle activator that publishes one object as the SystemServices service and
 * hands out service implementations created on demand. Each getter builds its instance on the
 * first call while holding the object's lock, then returns that same instance, so one provider
 * holds one of each. start stores the bundle context in a static field, sets up logging, registers
 * the Lipc service, runs native ICU setup and registers the Japanese and Chinese word break
 * iterators, and only then registers itself. stop undoes those registrations and clears the
 * context, and the static getService lookup works only while the context is set.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.SystemServices;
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
import com.amazon.ebook.pl.service.impl.DeviceCapabilityManager;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogSystem;
import com.amazon.ebook.util.log.SyslogFormatter;
import com.amazon.kindle.util.lipc.impl.Lipc;
import com.amazon.kindle.util.lipc.impl.LipcServiceImpl;
import com.amazon.kindle.util.windowsystem.NativeWindowSystem;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class SystemServicesProvider
	implements SystemServices, BundleActivator
{
	/**
	 * Each protected field caches the instance its getter builds; null means it has not been
	 * created yet, and no shown code resets a field once it is set.
	 */
	protected Configuration configuration;
	protected FontService fontService;
	protected FileSystemService fileSystemService;
	protected AudioFileMetadataService audioFileMetadataService;
	protected DeviceService deviceService;
	protected CVMService cvmService;
	protected DNSResolverService dnsResolverService;
	protected Lipc lipc;
	protected NativeWindowSystem nativeWindowSystem;
	protected KindleRegistry kindleRegistry;
	protected AppRegistry appRegistry;
	protected ExtractorUtilities extractorUtilities;
	protected ConnectionUtilities connectionUtilities;
	protected DeviceCapability deviceCapability;
	protected Lab126Utils lab126Utils;
	protected URLBuilder urlBuilder;
	protected DynamicConfigService dynamicConfigService;
	protected TokenAuthentication tokenAuthentication;
	protected ProcessUtils processUtils;
	protected DeviceMetrics deviceMetrics;
	protected ZHTransliterator zhTransliterator;
	protected AmznDHA amznDHA;
	protected PerfUtils perfUtils;
	/**
	 * These registrations are static so stop can reach them, and stop calls unregister on them
	 * without a null check, so it relies on start having finished both registrations.
	 */
	private static ServiceRegistration servicesRegistration;
	private static ServiceRegistration lipcRegistration;
    /**
     * Set in start and set back to null in stop; getService uses it directly, so getService may
     * only be called between those two calls.
     */
    private static BundleContext bundleContext;
	
	public synchronized Lipc getLipc()
	{
		// start registers this same cached instance with the framework, so framework lookups and
		// direct callers of getLipc share one object.
		if(lipc == null)
			lipc = new LipcImpl();
		
		return lipc;
	}
	/**
	 * start calls this last, so the window system instance already exists once the bundle has
	 * started.
	 */
	public synchronized NativeWindowSystem getX11TestAPI()
	{
		if(nativeWindowSystem == null)
			nativeWindowSystem = new NativeWindowSystemImplementation();

		return nativeWindowSystem;
	}

	public synchronized FileSystemService getFileSystemService()
	{
		if(fileSystemService == null)
			fileSystemService = new FileSystemImpl();
		
		return fileSystemService;
	}
	
	/**
	 * Returns false for every feature name, null included.
	 */
	public boolean hasFeature(String feature) {
		return false;
	}	

	/**
	 * Builds the configuration from the shared file system service; the nested getter takes the
	 * same monitor again, which Java allows because intrinsic locks are reentrant.
	 */
	public synchronized Configuration getConfiguration()
	{
		if(configuration == null)
			configuration = new ConfigurationImpl(getFileSystemService());
		
		return configuration;
	}

	public synchronized AudioFileMetadataService getAudioFileMetadata()
	{
		if(audioFileMetadataService == null)
			audioFileMetadataService = new AudioFileMetadataImpl();
		
		return audioFileMetadataService;
	}

	public synchronized DeviceService getDeviceService()
	{
		if(deviceService == null)
			deviceService = new DeviceServicesImpl();

		return deviceService;
	}

	public synchronized CVMService getCVMService()
	{
		if(cvmService == null)
			cvmService = new CVMServiceImpl();

		return cvmService;
	}

	public synchronized DNSResolverService getDNSResolverService()
	{
		if(dnsResolverService == null)
			dnsResolverService = new DNSResolverServiceImpl();

		return dnsResolverService;
	}

	public synchronized FontService getFontService()
	{
		if(fontService == null)
			fontService = new FontServiceImpl();
		
		return fontService;
	}
	
	public synchronized KindleRegistry getRegistry()
	{
		if(kindleRegistry == null)
			kindleRegistry = new KindleRegistryImpl();

		return kindleRegistry;
	}

	public synchronized AppRegistry getAppRegistry()
	{
		if(appRegistry == null)
			appRegistry = new AppRegistryImpl();

		return appRegistry;
	}
	
	
    /**
     * Unlike the no-argument overload, this builds a fresh registry on every call and caches
     * nothing, so two calls with the same appId return two distinct objects.
     */
    public synchronized AppRegistry getAppRegistry(String appId) {
		return new AppRegistryImpl(appId);
	}
	
	public synchronized ExtractorUtilities getExtratorUtilities()
	{
		if(extractorUtilities == null)
			extractorUtilities = new ExtractorUtilitiesImpl();

		return extractorUtilities;
	}
	
	public synchronized ConnectionUtilities getConnectionUtilities()
	{
		if(connectionUtilities == null)
			connectionUtilities = new ConnectionUtilitiesImpl();

		return connectionUtilities;		
	}

	public synchronized DeviceCapability getDeviceCapability()
	{
		// Takes the instance from DeviceCapabilityManager.aNr() instead of constructing one, and
		// keeps it for later calls.
		if(deviceCapability == null)
			deviceCapability = DeviceCapabilityManager.aNr();


		return deviceCapability;
	}

	public synchronized Lab126Utils getLab126Utils()
	{
		if(lab126Utils == null)
			lab126Utils = new Lab126UtilsImpl();
		
		return lab126Utils;
	}
	
	/**
	 * Returns an instance of a service that is registered with the bundle context
	 * @param serviceClass class of the service that needs to be fetched
	 * @return the service, or null if none is registered
	 */
	public static Object getService(Class serviceClass) {
        Object service = null;
    	
        // The framework is asked for a reference by class name; when no service is registered
        // under that name the reference is null and the method returns null without fetching
        // anything.
        ServiceReference ref = bundleContext.getServiceReference(serviceClass.getName());
        if(ref != null) {
            service = bundleContext.getService(ref);
        }
        return service;
    }
	
	public synchronized URLBuilder getURLBuilder()
	{
		if(urlBuilder == null)
			urlBuilder = new URLBuilderImpl();

		return urlBuilder;
	}

	public synchronized TokenAuthentication getTokenAuthentication()
	{
		if(tokenAuthentication == null)
			tokenAuthentication = new TokenAuthenticationImpl();

		return tokenAuthentication;
	}

	public synchronized DynamicConfigService getDynamicConfigService()
	{
		if(dynamicConfigService == null)
			dynamicConfigService = new DynConfImpl();

		return dynamicConfigService;
	}

	/**
	 * Reads the cached field without the lock first and locks only while it is still null. Inside
	 * the lock an instance is created only when DeviceCapabilityManager.aNr().aNq() returns false;
	 * otherwise the method returns null, and because null is never cached, each later call takes
	 * the lock and checks again.
	 */
	public PerfUtils getPerfUtils()
    {
        if (perfUtils != null)
        {
            return perfUtils;
        }
        synchronized (this)
        {
            if (perfUtils == null && !DeviceCapabilityManager.aNr().aNq())
            {
                perfUtils = new PerfUtilsImpl();
            }
            return perfUtils;
        }
    }	
	
	public synchronized ProcessUtils getProcessUtils()
	{
		if(processUtils == null)
			processUtils = new ProcessUtilsImpl();

		return processUtils;
	}

	public synchronized DeviceMetrics getDeviceMetrics()
	{
		if(deviceMetrics == null)
			deviceMetrics = new DeviceMetricsImpl();

		return deviceMetrics;
	}

	public synchronized ZHTransliterator getZHTransliterator()
	{
		if(zhTransliterator == null)
			zhTransliterator = new ZHTransliteratorImpl();

		return zhTransliterator;
	}
	public void start(BundleContext context) throws Exception
	{
		// Stored before anything else so getService already works for code that runs during the
		// rest of start.
		SystemServicesProvider.bundleContext = context;
		// The syslog writer is installed before the bundle logs its first message below.
		LogSystem.a(new SyslogLogWriter(new SyslogFormatter()));
		
		Log LOG = Log.tm("SystemServices");
		LOG.info("Bundle Starting");


		Hashtable props = new Hashtable();
		// Registers, with empty properties, the instance that getLipc caches.
		lipcRegistration = context.registerService(Lipc.class.getName(), getLipc(), props);
		LipcServiceImpl.initialize(context);
		
		ProcessUtilsImpl.nativeICULibInit();
		
		// Both word iterator sets are registered before SystemServices is published on the next
		// step, so they are in place by the time the service can be looked up.
		TinySegmenterWordIterator.registerWordBreakIterator();
		ZHSegmenterWordIterator.registerWordBreakIterator();
		
		servicesRegistration = context.registerService(SystemServices.class.getName(), this, new Hashtable());
		
		// Creates the window system instance at startup instead of on its first request.
		getX11TestAPI();
	}

	public void stop(BundleContext context) throws Exception
	{
		// Unregisters Lipc, then the word iterators, then SystemServices; the cached service
		// fields are kept as they are.
		lipcRegistration.unregister();
		
		TinySegmenterWordIterator.unregisterWordBreakIterator();
		ZHSegmenterWordIterator.unregisterWordBreakIterator();
		
		servicesRegistration.unregister();
    	// With the context cleared, getService cannot be used again until the next start.
    	bundleContext=null;
	}
	public void serviceChanged(ServiceEvent event)
    {
    }

	public synchronized AmznDHA getAmznDHA()
	{
		if(amznDHA == null)
		{
			amznDHA = new AmznDHAImpl();
		}

		return amznDHA;
	}
}
