package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.kindle.util.lipc.LipcException;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.amazon.kindle.util.lipc.impl.LipcEventHandler;

import java.util.List;

/**
 * The IPC bus gateway of the older provider's services: one connection, opened under the
 * framework's service name. Bus failures, and calls before open(), throw ServiceException.
 */
public class DBus
{
    private static final String serviceName = "com.torvolor.framework";
    private static final int BUS_ERROR = 1;
    private static final LipcImpl lipc = new LipcImpl();
    /**
     * Zero means not opened. handle() turns any bus call made in that state into a
     * ServiceException.
     */
    private static long handle;

    public static synchronized void open()
    {
        try {
            handle = lipc.open(serviceName);
        } catch (LipcException e) {
            // A failed open leaves the earlier handle in place, which is zero if no open has
            // succeeded.
            throw failure(e);
        }
    }

    /**
     * Every bus failure carries the same code, 1, so callers can tell failures apart only by the
     * message.
     */
    private static ServiceException failure(LipcException e)
    {
        return new ServiceException(e.getMessage(), BUS_ERROR);
    }

    private static synchronized long handle()
    {
        // This check runs before every bus call, so a call before a successful open() never
        // reaches the bus.
        if (handle == 0) {
            throw new ServiceException("DBus is not open", BUS_ERROR);
        }
        return handle;
    }

    /**
     * Accesses the hash-array property of the service; the answer is the provider's list.
     */
    public static List accessProperty(String service, String property, List in)
    {
        try {
            return lipc.accessProperty(handle(), service, property, in);
        } catch (LipcException e) {
            throw failure(e);
        }
    }

    public static void registerPropertyProvider(String property, LipcPropertyProvider provider)
    {
        try {
            lipc.registerProperty(handle(), property, provider, 0, 0);
        } catch (LipcException e) {
            throw failure(e);
        }
    }

    public static void subscribe(String service, String event, LipcEventHandler handler)
    {
        try {
            lipc.subscribeTo(handle(), event, service, handler);
        } catch (LipcException e) {
            throw failure(e);
        }
    }
}
