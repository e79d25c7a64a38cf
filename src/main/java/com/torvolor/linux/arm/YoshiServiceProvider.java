package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.ebook.pl.service.WirelessService;
import com.amazon.ebook.util.log.LogFactory;
import com.amazon.ebook.util.log.Logger;

/**
 * Service provider process which launches the Wi-Fi service on demand.
 */
public class YoshiServiceProvider extends AbstractServiceProvider
{
    private WirelessService wifiService;

    private YoshiServiceProvider(Logger log)
    {
        super(log);
    }

    /**
     * {@inheritDoc} 
     */
    public synchronized WirelessService getWifiService()
    {
        // The Wi-Fi service is created lazily on first request; synchronization ensures only one
        // instance is built.
        if(wifiService == null) {
           try {
               wifiService = new WifiService();
           } catch (ServiceException e) {
               // A launch failure is logged and null is returned; the next call tries again.
               logger.reportException(SERVICE_INIT_ERROR_LOG, new String[]
               { "WiFiService", String.valueOf(e.getErrorCode()) }, "Error launching Service", e); // $NON-NLS-1$
           }
        }
        return wifiService;
    }

    /***
     * Main class to launch the process to provide the services
     */
    public static void main(String[] args)
    {
        installLogger();
        Logger normal;
        normal = LogFactory.createLogger("YoshiServiceProvider");
        normal.logInfo("Starting YoshiServiceProvider");
        // The singleton must be set before startFramework() so the services can reach this
        // provider.
        provider = new YoshiServiceProvider(normal);
        startFramework();
    }
}
// vim: ts=4 sw=4 expandtab fdm=marker ai sts=4
