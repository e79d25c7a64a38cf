package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.ebook.pl.service.Transfer;
import com.amazon.ebook.pl.service.event.TransferCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One transfer request of TransferManagerImpl, as the transfer daemon on the IPC bus knows it.
 * Its state is guarded by its own monitor; awaitCompletion waits on it until updateStatus reports
 * a final status (0, 8 or 9).
 */
public class TransferRequest implements Transfer
{
    private final String request;
    private final String name;
    /**
     * Holds only the values sent to the daemon, under the daemon's key names. It is guarded by
     * this object's monitor.
     */
    private final Map fields = new HashMap();
    private final String ownerService;

    private TransferCallback callback;
    private int id;
    /** A new request counts as queued (1) until the daemon reports. */
    private int status = 1;
    private int errorCode;
    /**
     * -1 means the daemon has not reported the value yet.
     */
    private int bytesTransferred = -1;
    private int totalLength = -1;
    private int overallRate = -1;
    private int responseCode = -1;
    private String responseBody;
    private Map headers;

    /**
     * @param request the daemon's property that creates the request
     * @param name the name of the request, or null
     * @param url the remote end
     * @param path the local file: destination of a download, source of an upload
     * @param contentType the content type of an upload, or null
     * @param priority the priority, or Integer.MAX_VALUE
     * @param headers the request headers, or null
     * @param timeout the timeout, or Integer.MAX_VALUE
     * @param authToken the authentication token, or null
     * @param host the host, or null
     * @param callback told of each status update, or null
     * @param ownerService the daemon's service name
     * @param statusProperty the property the daemon reports the status to
     */
    public TransferRequest(String request, String name, String url, String path,
            String contentType, int priority, List headers, int timeout,
            String authToken, String host, TransferCallback callback,
            String ownerService, String statusProperty)
    {
        this.request = request;
        this.name = name;
        this.callback = callback;
        this.ownerService = ownerService;
        put(fields, "name", name); //$NON-NLS-1$
        put(fields, "url", url); //$NON-NLS-1$
        put(fields, "path", path); //$NON-NLS-1$
        put(fields, "content_type", contentType); //$NON-NLS-1$
        put(fields, "auth_token", authToken); //$NON-NLS-1$
        put(fields, "host", host); //$NON-NLS-1$
        // Integer.MAX_VALUE for priority or timeout, or null headers, leaves that key out.
        putModifiable(fields, priority, headers, timeout);
        // These two keys are always put directly, so they are present even when their value is
        // null.
        fields.put("notify_pub", TransferManagerImpl.notifyPublisher); //$NON-NLS-1$
        fields.put("notify_prop", statusProperty); //$NON-NLS-1$
    }

    private static void put(Map map, String key, Object value)
    {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static void putModifiable(Map map, int priority, List headers, int timeout)
    {
        // MAX_VALUE stands for "not given", so that exact value can never be sent as a priority or
        // timeout.
        if (priority != Integer.MAX_VALUE) {
            map.put("priority", new Integer(priority)); //$NON-NLS-1$
        }
        put(map, "headers", headers); //$NON-NLS-1$
        if (timeout != Integer.MAX_VALUE) {
            map.put("timeout", new Integer(timeout)); //$NON-NLS-1$
        }
    }

    /**
     * Sends the hash to the daemon's property and answers the reply's hash; a bus failure answers
     * its error code.
     */
    private Map send(String property, Map hash)
    {
        List in = new ArrayList();
        in.add(hash);
        try {
            // Only the first element of the reply is read. An empty reply list throws
            // IndexOutOfBoundsException, which is not caught here.
            return (Map) DBus.accessProperty(ownerService, property, in).get(0);
        } catch (ServiceException e) {
            // This failure reply carries no id, so takeReply keeps the current id.
            Map reply = new HashMap();
            reply.put("error_code", new Integer(e.getErrorCode())); //$NON-NLS-1$
            return reply;
        }
    }

    private Map idHash()
    {
        Map hash = new HashMap();
        hash.put("id", new Integer(getId())); //$NON-NLS-1$
        return hash;
    }

    private synchronized void takeReply(Map reply)
    {
        Integer value;
        if ((value = (Integer) reply.get("id")) != null) { //$NON-NLS-1$
            id = value.intValue();
        }
        // Every reply must carry error_code. A missing one throws NullPointerException on
        // unboxing.
        errorCode = ((Integer) reply.get("error_code")).intValue(); //$NON-NLS-1$
    }

    /**
     * Asks the daemon to create the request; the reply sets the ID and the error code.
     */
    public void create()
    {
        Map hash;
        synchronized (this) {
            // The fields are copied under the lock so the bus call runs without holding the
            // monitor, and updateStatus is not blocked meanwhile.
            hash = new HashMap(fields);
        }
        takeReply(send(request, hash));
    }

    /**
     * Asks the daemon to cancel the request, or to dequeue it; a dequeue that succeeds leaves the
     * error code of the request's final status.
     */
    public void requestCancel(boolean dequeue)
    {
        Map reply = send(dequeue ? "dequeue" : "cancel", idHash()); //$NON-NLS-1$ //$NON-NLS-2$
        // After a dequeue that succeeds, the reply's zero is ignored and the error code stored by
        // updateStatus stays.
        if (!dequeue || ((Integer) reply.get("error_code")).intValue() != 0) { //$NON-NLS-1$
            takeReply(reply);
        }
    }

    /**
     * Asks the daemon to change the priority, headers and timeout of the queued request.
     */
    public void modify(int priority, List headers, int timeout)
    {
        Map hash = idHash();
        putModifiable(hash, priority, headers, timeout);
        synchronized (this) {
            // The stored fields change too, so a later create() sends the new values. A value left
            // out here keeps the old entry rather than removing it.
            putModifiable(fields, priority, headers, timeout);
        }
        takeReply(send("modify", hash)); //$NON-NLS-1$
    }

    /**
     * Stores a status from the daemon, wakes awaitCompletion and tells the callback.
     */
    public void updateStatus(int status, int errorCode, int bytesTransferred,
            int totalLength, int overallRate, int responseCode,
            String responseBody, Map headers)
    {
        TransferCallback cb;
        synchronized (this) {
            this.status = status;
            this.errorCode = errorCode;
            this.bytesTransferred = bytesTransferred;
            this.totalLength = totalLength;
            this.overallRate = overallRate;
            this.responseCode = responseCode;
            this.responseBody = responseBody;
            this.headers = headers;
            cb = callback;
            // The state is set and waiters are woken inside the lock. The callback runs outside
            // it, so a slow callback or one that calls back into this object holds no monitor.
            notifyAll();
        }
        if (cb != null) {
            cb.transferStatusChanged(this);
        }
    }

    /**
     * Waits until the status is final (0, 8 or 9).
     *
     * @return true when it is, false when the wait was interrupted
     */
    public synchronized boolean awaitCompletion()
    {
        try {
            // The loop recheck covers spurious wakeups and updates that are not final.
            while (status != 0 && status != 8 && status != 9) {
                wait();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Drops the callback and the headers.
     */
    public synchronized void release()
    {
        // Later updateStatus calls still store the state but tell no callback.
        callback = null;
        headers = null;
    }

    public synchronized void setId(int id)
    {
        this.id = id;
    }

    public synchronized void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public synchronized int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public synchronized int getStatus()
    {
        return status;
    }

    public synchronized int getErrorCode()
    {
        return errorCode;
    }
}
