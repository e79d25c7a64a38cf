/*
 * Builds one instance of each platform service on first request and caches it, using synchronized
 * accessors that construct the object, store it in a field and return that same object afterwards.
 * Some services are assembled from others: audio needs motion and power, wan needs motion, display
 * needs power, and storage needs the storage configuration, which needs the shadow service. If
 * power, storage or motion cannot be built, the process exits with that service's own code. Other
 * failures are logged, and the accessor returns null. The static startFramework opens DBus and
 * then starts the framework by reflection, handing it the shared provider.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.ebook.pl.service.ShadowManager;
import com.amazon.ebook.pl.service.SettingsManager;
import com.amazon.ebook.pl.service.PowerManager;
import com.amazon.ebook.pl.service.DataManager;
import com.amazon.ebook.pl.service.SpeechOutput;
import com.amazon.ebook.util.log.LogManager;
import com.amazon.ebook.util.log.LogEvent;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public abstract class AbstractServiceProvider implements com.amazon.ebook.pl.h {

    /** Error codes used for initialization services fatal errors */
    private static final int POWER_SERVICE_EXIT_CODE = 1;
    /**
     * Exit codes 1 to 3 identify the service whose failed construction stopped the process, so the
     * code alone distinguishes power (1), storage (2) and motion (3).
     */
    private static final int STORAGE_SERVICE_EXIT_CODE = 2;
    private static final int MOTION_SERVICE_EXIT_CODE = 3;
    /**
     * Used when any exception occurs while loading or invoking the framework start method, and
     * protected so subclasses can exit with the same code.
     */
    protected static final int FRAMEWORK_EXIT_CODE = 4;

    /**
     * The class is loaded by name at run time in startFramework, so a wrong name only shows up as
     * a ClassNotFoundException, which is logged before the process exits with code 4.
     */
    protected static final String FRAMEWORK_CLASS_NAME =
          "com.amazon.ebook.framework.impl.Framework";
    
    /**
     * Found with getDeclaredMethod, so the method must be declared on that exact class and take
     * exactly one parameter of type h. It is invoked with a null target, so it must be static.
     */
    protected static final String FRAMEWORK_START_METHOD = "start";
     
    /** Log event for service initialization errors */
    protected static final LogEvent SERVICE_INIT_ERROR_LOG =
         new LogEvent("ServiceInitError", new String[] {
            "service", "err-code", "err-msg"});
    private static final LogEvent UNKNOWN_ENCODING_LOG = new LogEvent("UnknownCharacterEncoding", new String[] {
        "enc",
    });
    
    /** the provider singleton */
    protected static com.amazon.ebook.pl.h provider;
    
    /** The Logger */
    protected static com.amazon.ebook.util.log.Logger logger;
   
    /**
     * The Audio Provider
     * 
     * @see com.amazon.ebook.pl.service.AudioProvider
     */
    protected com.amazon.ebook.pl.service.AudioProvider audioService;

    /** 
     * The PowerService
     * 
     * @see com.amazon.ebook.pl.service.PowerManager
     */
    protected PowerManager powerService;

    /**
     * The Storage Service
     * 
     * @see com.amazon.ebook.pl.service.StorageManager
     */
    protected com.amazon.ebook.pl.service.StorageManager storageService;
 
    /**
     * The WanService
     * 
     * @see com.amazon.ebook.pl.service.WanManager
     */
    protected com.amazon.ebook.pl.service.WanManager wanService;

    /**
     * The Gesture Service
     * 
     * @see com.amazon.ebook.pl.service.GestureManager
     */
    protected com.amazon.ebook.pl.service.GestureManager sensorService;
    
    /**
     * The Motion Service
     * 
     * @see MotionService
     */
    protected MotionService motionService;

    /**
     * The SpeechOutputService
     */
    protected SpeechOutput speechOutputService; 
    
    /**
     * The StorageConfig service
     */
    protected com.amazon.ebook.pl.config.StorageConfiguration storageConfig;
    
    /**
     * the file service
     * 
     * @see com.amazon.ebook.pl.service.FileManager
     */
    protected com.amazon.ebook.pl.service.FileManager fileService;

    /**
     * the data service
     * 
     * @see DataManager
     */
    protected DataManager dataService;
    
    /**
     *  The Shadow Service
     */
    protected ShadowManager shadowService;
    
    /**
     * The AudioFileMetadata service
     */
    protected com.amazon.ebook.pl.service.AudioFileMetadataReader audioFileMetadataService;
    
    /**
     * The device service
     */
    protected com.amazon.ebook.pl.service.DeviceManager deviceService;
    
    /**
     * The settings service
     */
    protected SettingsManager settingsService;
    
    /** The clock service
    * @see com.amazon.ebook.pl.service.ClockManager
    */
    protected com.amazon.ebook.pl.service.ClockManager clockService;
    
    /** The sensor service
     * @see com.amazon.ebook.pl.service.SensorManager
    */
    protected com.amazon.ebook.pl.service.SensorManager sensorServiceImpl;
    
    /** The cache service
    * @see com.amazon.ebook.pl.service.CacheManager
    */
    protected com.amazon.ebook.pl.service.CacheManager cacheService;
     
    /**
     * The transfer manager
     */
    protected com.amazon.ebook.pl.service.TransferManager transferManager;

    /**
     * The DisplayService
     */
    protected com.amazon.ebook.pl.service.DisplayManager displayService;
    
    /**
     * The User Service
     */
    protected com.amazon.ebook.pl.service.UserManager userService;

    /**
     * The Reader Service
     */
    protected com.amazon.ebook.pl.service.ReaderManager readerService;

    /** The Network Commander
     * @see com.amazon.ebook.pl.service.NetworkManager
     */
    protected com.amazon.ebook.pl.service.NetworkManager networkService;

    /** The Client Service
     * @see com.amazon.ebook.pl.service.ClientManager
     */
    protected com.amazon.ebook.pl.service.ClientManager clientService;
    
    /**
     * The log stream
     */
    protected LogOutputStream logStream;

    /* The Location service
     * @see com.amazon.ebook.pl.service.LocationManager
     */
    protected com.amazon.ebook.pl.service.LocationManager locationService;
    
    /**
     * Unlike the other service fields this one is private, so subclasses can reach the token
     * service only through tokenAuthService().
     */
    private com.amazon.ebook.pl.service.TokenAuthentication tokenAuthService;

    /**
     * Installs a stream log handler for Framework Logging
     */
    protected static void installLogger() {
        // Records are formatted by LogFormatter and written as characters through an
        // OutputStreamWriter onto a LogOutputStream made with its no-argument constructor, whereas
        // openLogStream passes a handler number.
        LogManager.addHandler(new com.amazon.ebook.util.log.StreamHandler(new com.amazon.ebook.util.log.LogFormatter(), 
            new OutputStreamWriter(new LogOutputStream())));
    }    
    
    /**
     * starts the framework
     * 
     * @see com.amazon.ebook.framework.impl.Framework
     */
    protected static void startFramework() 
    {
        // DBus is opened before the framework starts. A failure here is only logged, and control
        // still continues to the framework start below.
        try
        {
            // open the DBus connection before the framework starts
            DBus.open();
        }
        catch (ServiceException e)
        {
        	// Uses the static logger, so an instance must have been constructed before this static
        	// method runs.
        	logger.logEvent(SERVICE_INIT_ERROR_LOG, new String[] {
    			"DBus", String.valueOf(e.getErrorCode()), e.getMessage()},
    			"Error opening DBus");
        }
        // Any lookup or invocation failure falls to the catch below, including an exception thrown
        // inside start itself and wrapped by reflection.
        try
        {
            Class cls = Class.forName(FRAMEWORK_CLASS_NAME);
            if (cls != null)
            {
                Method m = cls.getDeclaredMethod(FRAMEWORK_START_METHOD, com.amazon.ebook.pl.h.class);
                if (m != null)
                {
                    // invoke the static start method with the provider
                    m.invoke(null, new Object[]{provider});
                }
            }
        }
        catch (Exception ex)
        {
            logger.logException("Error starting Framework", ex);
            // Exits directly with System.exit rather than terminate, because this method is static
            // and has no instance to call it on.
            System.exit(FRAMEWORK_EXIT_CODE);
        }
    }
    
    /**
     * Protected Constructor
     * 
     * @param logStream The Logger
     */
    protected AbstractServiceProvider(final com.amazon.ebook.util.log.Logger logStream) {
        // Writes the static logger shared by all instances and by startFramework, so each new
        // instance replaces the logger for everyone.
        logger = logStream;
    }
    
    public static com.amazon.ebook.pl.h getProvider() {
    	// Returns the static field as is; nothing in this class assigns provider, so it holds
    	// whatever was stored elsewhere, or null.
    	return provider;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#isAvailable()
     */
    public boolean isAvailable() {
        // Delegates entirely to the FrameworkAccess singleton; the services held in this object
        // play no part in the answer.
        return FrameworkAccess.getInstance().isAvailable();
    }

    public synchronized com.amazon.ebook.pl.service.AudioProvider audioService() {
        // A failed construction leaves the field null, so the next call tries construction again
        // instead of caching the failure. The same holds for every accessor here that only logs.
        if (audioService == null) {
            try {
                // motionService() is unsynchronized but runs under this object's lock because this
                // caller is synchronized. motionService() and powerService() each handle their own
                // ServiceException, so the catch below only sees exceptions from the AudioService
                // constructor.
                if (motionService == null) {
                    motionService();
                }
                audioService = new AudioService(motionService, powerService());    
            } catch (ServiceException e) {
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] {
                           "AudioService", 
                            String.valueOf(e.getErrorCode()), 
                            e.getMessage()},
                        "Error launching Service");                
            }
        }        
        return audioService;
    }   
    
    public synchronized SpeechOutput speechOutputService() {
    	// On failure the event is logged under the name SpeechOutputService, and this call returns
    	// null.
    	if (speechOutputService == null) {
    		try {
    			speechOutputService = new SpeechOutputService();
    		} catch (ServiceException e) {
    			logger.logEvent(SERVICE_INIT_ERROR_LOG,
    				new String[] {
    					"SpeechOutputService",
    					String.valueOf(e.getErrorCode()),
    					e.getMessage()},
    					"Error launching Service");
    		}
    	}
    	return speechOutputService;
    }
    
    public synchronized PowerManager powerService() {
        if (powerService == null) {
            try {
                powerService = new PowerService();
            } catch (ServiceException e) {
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] { 
                            "PowerService", String.valueOf(e.getErrorCode()),
                            e.getMessage() }, "Error launching Service");
                // Power is essential, so the process ends with exit code 1 through terminate.
                terminate(POWER_SERVICE_EXIT_CODE);
            }
        }    
        return powerService;
    }
    public synchronized com.amazon.ebook.pl.service.StorageManager storageService() {
        if (storageService == null) {
            try {
                // storageConfig() may in turn create the shadow service. All of these accessors
                // lock the same object and Java monitors are reentrant, so the nested calls do not
                // block.
                storageService = new StorageService(storageConfig());
            } catch (ServiceException e) {
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] { 
                            "StorageService", String.valueOf(e.getErrorCode()),
                            e.getMessage() }, "Error launching Service");
                // A storage failure ends the process with exit code 2.
                terminate(STORAGE_SERVICE_EXIT_CODE);
            }
        }    
        return storageService;
    }
    
    public synchronized com.amazon.ebook.pl.service.WanManager wanService() {
        if (wanService == null) {
            try {
                // Wan is built on the same shared MotionService object that audio receives.
                if (motionService == null) {
                    motionService();
                }
                wanService = new WanService(motionService);    
            } catch (ServiceException e) {
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] {
                           "WanService", 
                            String.valueOf(e.getErrorCode()), 
                            e.getMessage()},
                        "Error launching Service");                
            }
        }        
        return wanService;
    }  
    
    public synchronized com.amazon.ebook.pl.service.GestureManager sensorService() {
        // This accessor and its field are named sensorService but hold the gesture manager, while
        // the SensorManager lives in sensorServiceImpl; keep the two apart when editing. There is
        // no catch, so constructor exceptions reach the caller.
        if (sensorService == null) {
            sensorService = new GestureService();
        }        
        return sensorService;   
    }
    
    /**
     * Private and unsynchronized. Every caller shown (audioService, wanService, motionManager) is
     * synchronized, so creation happens under this object's lock. A failure ends the process with
     * exit code 3.
     */
    private MotionService motionService() {
        if (motionService == null) {
            try {
                motionService = new MotionService();
            } catch (ServiceException e) {
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] {
                            "MotionService", String.valueOf(e.getErrorCode()),
                            e.getMessage() }, "Error launching Service");
                terminate(MOTION_SERVICE_EXIT_CODE);
            }
        }    
        return motionService;
    }
    /**
     * Returns the motion service, creating it if needed.
     * 
     * @return the motion service instance
     */
    public synchronized com.amazon.ebook.pl.service.MotionManager motionManager() {
        // Exposes the internal MotionService as a MotionManager, the same instance that audio and
        // wan use.
        return motionService();
    }
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#fileService()
     */
    public synchronized com.amazon.ebook.pl.service.FileManager fileService() {
        // Built with no dependencies and no error handling, so an exception from the constructor
        // reaches the caller and the field stays null.
        if (fileService == null) {
            fileService = new FileSystemImpl();   
        }    
        return fileService;
    }
 
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#dataService()
     */
    public synchronized DataManager dataService() {
        if (dataService == null) {
            dataService = new DataService();   
        }    
        return dataService;
    }
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#shadowService()
     */
    public synchronized ShadowManager shadowService(){
        if (shadowService == null) {
            shadowService = new ShadowService();   
        }    
        return shadowService;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#storageConfig()
     */
    public synchronized com.amazon.ebook.pl.config.StorageConfiguration storageConfig() {
        if (storageConfig == null) {
            // Passing shadowService() makes the storage configuration and the shadowService
            // accessor share one ShadowManager instance.
            storageConfig = new StorageConfig(shadowService());
        }    
        return storageConfig;
    }
   
    
    /*
     *  (non-Javadoc)
     * @see com.amazon.ebook.pl.h#audioFileMetadataService()
     */
    public synchronized com.amazon.ebook.pl.service.AudioFileMetadataReader audioFileMetadataService() {
        if (audioFileMetadataService == null){
            try {
                audioFileMetadataService = new AudioFileMetadataImpl();    
            } catch (ServiceException e) {
                // The failure is logged under the service name AudioFileMetadata, and null is
                // returned.
                logger.logEvent(SERVICE_INIT_ERROR_LOG,
                        new String[] {
                           "AudioFileMetadata", 
                            String.valueOf(e.getErrorCode()), 
                            e.getMessage()},
                        "Error launching Service");                
            }
        }        
        return audioFileMetadataService;
    }
    
    /*
     * (non-Javadoc)
     * @see com.amazon.ebook.pl.h#deviceService()
     */
    public synchronized com.amazon.ebook.pl.service.DeviceManager deviceService() {
        if (deviceService == null) {
            deviceService = new DeviceServicesImpl();
        }
        return deviceService;
    }
        
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#settingsService()
     */
    public synchronized SettingsManager settingsService() {
        if (settingsService == null) {
            settingsService = new SettingsService();
        }
        return settingsService;
    }    
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#clockService()
     */
    public synchronized com.amazon.ebook.pl.service.ClockManager clockService() {
        if (clockService == null) {
            clockService = new ClockService();
        }
        return clockService;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#sensorServiceImpl()
     */
    public synchronized com.amazon.ebook.pl.service.SensorManager sensorServiceImpl() {
        if(sensorServiceImpl == null){
            sensorServiceImpl = new SensorService();
        }
        return sensorServiceImpl;
    }
    
    /*
     * (non-Javadoc)
     * @see com.amazon.ebook.pl.h#cacheService()
     */
    public synchronized com.amazon.ebook.pl.service.CacheManager cacheService() {
        if (cacheService == null) {
            cacheService = new CacheService();
        }
        return cacheService;
    }
   
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#displayService()
     */
    public synchronized com.amazon.ebook.pl.service.DisplayManager displayService() {
        if (displayService == null) {
            // Passes this provider itself, so the display service can reach other accessors.
            // powerService() runs first and may end the process with code 1 before the display
            // exists.
            displayService = new DisplayService(powerService(), this);
        }
        return displayService;
    }

    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#userService()
     */
    public synchronized com.amazon.ebook.pl.service.UserManager userService() {
        if (userService == null) {
            userService = new UserService();
        }
        return userService;
    }

    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#transferManager()
     */
    public synchronized com.amazon.ebook.pl.service.TransferManager transferManager() {
        if (transferManager == null) {
            transferManager = new TransferManagerImpl();
        }
        return transferManager;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#locationService()
     */
    public synchronized com.amazon.ebook.pl.service.LocationManager locationService() {
        if (locationService == null) {
            locationService = new LocationService();
        }
        return locationService;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#readerService()
     */
    public synchronized com.amazon.ebook.pl.service.ReaderManager readerService() {
        if (readerService == null) {
            readerService = new ReaderService();
        }
        return readerService;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.ebook.pl.h#networkService()
     */
    public synchronized com.amazon.ebook.pl.service.NetworkManager networkService() {
        if (networkService == null) {
            networkService = new NetworkService();
        }
        return networkService;
    }
    
    public synchronized com.amazon.ebook.pl.service.TokenAuthentication tokenAuthService() {
        if (tokenAuthService == null) {
            // Built lazily like the other services and kept in the private field, so later calls
            // return the same object.
            tokenAuthService = new TokenAuthenticationImpl();
        } 
        return tokenAuthService;
    }
    
    /**
     * Obtains a Stream for logging for use with the Framework.
     * 
     * @param handler The handler for the stream
     * @return an OutputStream for the specified handler
     */
    public OutputStream openLogStream(int handler) {
    	// Neither synchronized nor cached: each call returns a new LogOutputStream for the given
    	// handler number, and the caller is responsible for it.
    	return new LogOutputStream(handler);
    }
    
    public synchronized com.amazon.ebook.pl.service.ClientManager clientService() {
        if (clientService == null) {
            clientService = new ClientService();
        }
        return clientService;
    }
    
    /**
     * Exits the process with the given code
     * 
     * @param code the error code
     */
    public void terminate(int code) {
        // System.exit does not return normally, so the fatal paths in powerService, storageService
        // and motionService never reach their return statement with this default implementation.
        System.exit(code);
    }
    
}
