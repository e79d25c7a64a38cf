package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.ebook.pl.service.TransferManager;
import com.amazon.ebook.util.log.Logger;
import com.amazon.kindle.util.lipc.impl.LipcEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a transfer manager: it keeps the transfer daemon's service name and hands the
 * daemon's ready events to onLipcEvent.
 */
public abstract class TransferServiceBase implements TransferManager
{
    private static final Logger logger = Logger.getInstance("TransferServiceBase"); //$NON-NLS-1$
    private static final String readyEvent = "tmdReady"; //$NON-NLS-1$

    private final String transferServiceName;

    /**
     * Subscribes to the ready event of the daemon; a failed subscription is only logged.
     */
    protected TransferServiceBase(String serviceName)
    {
        // The handler is registered before any subclass constructor body runs, so an overriding
        // onLipcEvent may get an event before the subclass's fields are set.
        transferServiceName = serviceName;
        try {
            DBus.subscribe(serviceName, readyEvent, new LipcEventHandler() {
                // An event with fewer than two items throws IndexOutOfBoundsException from this
                // handler. Raw events always arrive with isPersistent false.
                public void fireRawEvent(List event)
                {
                    // A raw event is [source, name, args...].
                    onLipcEvent((String) event.get(0), (String) event.get(1),
                            new ArrayList(event.subList(2, event.size())), false);
                }
            });
        } catch (ServiceException e) {
            // Construction still succeeds. The object then never hears the ready event.
            logger.logEvent(AbstractServiceProvider.SERVICE_INIT_ERROR_LOG, new String[] {
                "DBus", String.valueOf(e.getErrorCode()), e.getMessage()},
                "Error subscribing to " + readyEvent + " of " + transferServiceName);
        }
    }

    /**
     * Logs the event.
     */
    public void onLipcEvent(String publisherName, String eventName, List dict, boolean isPersistent)
    {
        logger.logInfo("event " + eventName + " from " + publisherName); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
