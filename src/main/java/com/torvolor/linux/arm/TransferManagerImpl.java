package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.LipcPropertyProvider;
import com.amazon.ebook.pl.service.ServiceException;
import com.amazon.ebook.pl.service.Transfer;
import com.amazon.ebook.pl.service.TransferService;
import com.amazon.ebook.pl.service.event.TransferCallback;
import com.amazon.ebook.util.log.LogEvent;
import com.amazon.ebook.util.log.Logger;
import com.amazon.ebook.util.task.TaskScheduler;
import com.amazon.ebook.util.text.TextUtil;
import com.amazon.ebook.util.unicode.TextFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is an implementation of the TransferManager.
 */
public class TransferManagerImpl extends TransferServiceBase implements
        TransferService,
        LipcPropertyProvider
{
    private static final Logger logger = Logger.getInstance("TransferManagerImpl"); //$NON-NLS-1$
    private static final LogEvent transferRequestFailedEvent =
            new LogEvent("TransferRequestFailed", //$NON-NLS-1$
                    new String[] {
                        "errorCode" //$NON-NLS-1$
                    });
    private static final LogEvent transferRequestDequeuedEvent = new LogEvent("TransferRequestDequeued", //$NON-NLS-1$
            new String[] { "id", "unique-id" }); //$NON-NLS-1$ //$NON-NLS-2$
    private static final LogEvent getInfoErrorEvent = new LogEvent("GetInfoError", //$NON-NLS-1$
            null);
    /**
     * A server response body is only kept if "XML" appears in it before this index. The body file must
     * also be longer than this.
     */
    private static final int xmlIndexLimit = 11;

    /** See comment @ xmlIndexLimit */
    private static final int maxBodyLength = 2048;

    /**
     * Delay (in milliseconds) before the cleanup of transfer requests lingering in TMD.
     */
    private static final int cleanupDelayMs = 1000 * 60 * 3;

    protected static final String illegalPropertyMessage = "Illegal property operation"; //$NON-NLS-1$

    protected static final String serviceName = "com.torvolor.transfer";
    protected static final String notifyPublisher = "com.torvolor.framework";
    protected static final String tmdReadyEvent = "tmdReady";
    private static int instanceCounter = 0;

    /**
     * The following two members are immutable and implicitly specific
     * to this single instance of TransferManagerImpl.
     */
    private final String statusProperty;
    private final String ownerService;

    /**
     * The following two members are mutable but they are only accessed
     * ONLY by synchronized methods/blocks.
     */
    private Map requestsById;
    private Map requestsByName; 

    /**
     * Constructor
     */
    public TransferManagerImpl()
    {
        this(serviceName);
    }

    /**
     * Constructor, which allows for a custom transfer service name.
     * @param serviceName -  a custom transfer service name.
     */
    public TransferManagerImpl(String serviceName)
    {
        super(serviceName);

        /*
         * We can have more than one instance of TransferManagerImpl belonging to same application. We need
         * to create an identifiable and unique status property accordingly.
         */
        int instanceCt;
        // The first instance in the process takes the plain "transfer_status" property and
        // schedules the one-time orphan cleanup; later instances get "transfer_status_N", where N
        // is this instance's count (e.g. the third instance uses "transfer_status_3"), so status
        // properties of instances never collide.
        if ((instanceCt = instanceCount()) == 1) {
            statusProperty = "transfer_status";

            /*
             * The first time around, we schedule a one-time task which will clean up the
             * transfers lingering in TMD.
             */
            final Timer cleanupTimer = new Timer();
            cleanupTimer.schedule(new TimerTask()
            {
                public void run()
                {
                    // Runs once on a fresh Timer thread, cleanupDelayMs (3 minutes = 180000 ms)
                    // after the first instance is built; only the first instance ever schedules
                    // it. The timer is then cancelled, so its thread ends.
                    orphansCleanup();
                    cleanupTimer.cancel();
                }
            }, cleanupDelayMs);
        } else {
            statusProperty = "transfer_status_" + Integer.toString(instanceCt);
        }
        // setup some things
        ownerService = serviceName;
        requestsById = new HashMap();
        requestsByName = new HashMap();

        // Registration happens last, after both maps exist, because status updates for
        // statusProperty are routed back to this object through accessHashArrayProperty.
        DBus.registerPropertyProvider(statusProperty, this);
    }

    /**
     * Synchronized on the class so concurrent constructors never get the same count; the first
     * call returns 1.
     */
    private static synchronized int instanceCount()
    {
        return ++instanceCounter;
    }

    protected void finalize() throws Throwable
    {
        cleanup();
        super.finalize();
    }

    /*
     * Cancels all pending transfer requests.
     */
    private synchronized void cleanup()
    {
        // Iterates a copy of the ID map, so cancel() and the status tasks that remove entries
        // cannot break this loop.
        for (Iterator iter = getTransferRequests().keySet().iterator(); iter.hasNext();) {
            int transferId;
            try {
                transferId = Integer.parseInt((String) iter.next());
            } catch (NumberFormatException nfe) {
                logger.logException("cleanup: can't retrieve a pending transfer ID", nfe); //$NON-NLS-1$
                continue;
            }
            TransferRequest tr;
            // The request may have been removed since the copy was taken; such IDs are skipped.
            if ((tr = (TransferRequest) getTransferRequest(transferId)) == null) {
                logger.logError("cleanup: can't find pending transfer ID=" + transferId); //$NON-NLS-1$
                continue;
            }
            cancel(tr);
        }
    }

    /**
     * Downloads data
     */
    public Transfer download(String name, String url, String path,
            int priority, List headers, int timeout,
            String authToken,
            TransferCallback callback)
    {
        TransferRequest tr;
        tr = new TransferRequest(
                "request_download", name, url, path, null, priority, headers, timeout, authToken,
                null, callback, ownerService, statusProperty);

        // Holding the request's lock across create, registration and the wait keeps the sequence
        // atomic per request relative to other code that locks the same object.
        synchronized (tr) {
            tr.create();
            switch (tr.getErrorCode()) {
                case 0:
                    put(tr);
                    // With no callback the call is synchronous: it blocks until completion, and a
                    // failed wait cancels the transfer.
                    if ((callback == null) && !tr.awaitCompletion()) {
                        cancel(tr);
                    }
                    break;
                // Error 15 is handled by adopting the request: if its ID is not yet registered,
                // the error is cleared, the request is stored and TMD is asked to resend its
                // status; if the ID is already registered, nothing is stored again.
                case 15:
                    do {
                        if (getTransferRequest(tr.getId()) != null) {
                            break;
                        }
                        tr.setErrorCode(0);
                        put(tr);
                        /*
                         * Ask TMD to send the current status of this transfer.
                         */
                        forceProgressStatus(tr.getId());
                    } while (false);
                    if ((callback == null) && !tr.awaitCompletion()) {
                        cancel(tr);
                    }
                    break;
                default:
                    logger.reportError(transferRequestFailedEvent, new String[] { Integer.toString(tr
                            .getErrorCode()) }, "Failed creating a new download transfer request"); //$NON-NLS-1$
                    // A failed creation is reported to the caller as status 9 with the creation
                    // error code and all counters at -1.
                    tr.updateStatus(9, tr.getErrorCode(),
                            -1, -1, -1, -1, null, null);
                    break;
            }
        }
        return (tr);
    }

    public Transfer downloadSync(String name, String url,
            String path, int priority, List headers,
            int timeout, String authToken)
    {
        return (download(name, url, path, priority, headers, timeout, authToken, null));
    }

    /**
     * Uploads data
     */
    public Transfer upload(String name, String url, String path,
            String contentType, int priority,
            List headers, int timeout,
            String authToken, String host,
            TransferCallback callback)
    {
        TransferRequest tr;
        tr = new TransferRequest(
                "request_upload", name, url, path, contentType, priority, headers, timeout, authToken,
                host, callback, ownerService, statusProperty);

        synchronized (tr) {
            tr.create();
            switch (tr.getErrorCode()) {
                case 0:
                    put(tr);
                    // Same synchronous rule as download: no callback means wait, and cancel if the
                    // wait fails.
                    if ((callback == null) && !tr.awaitCompletion()) {
                        cancel(tr);
                    }
                    break;
                // Same error-15 handling as download: register and force a status resend only when
                // the ID is not already known.
                case 15:
                    do {
                        if (getTransferRequest(tr.getId()) != null) {
                            break;
                        }
                        tr.setErrorCode(0);
                        put(tr);
                        /*
                         * Ask TMD to send the current status of this transfer.
                         */
                        forceProgressStatus(tr.getId());
                    } while (false);
                    if ((callback == null) && !tr.awaitCompletion()) {
                        cancel(tr);
                    }
                    break;
                default:
                    logger.reportError(transferRequestFailedEvent, new String[] { Integer.toString(tr
                            .getErrorCode()) }, "Failed creating a new upload transfer request"); //$NON-NLS-1$
                    tr.updateStatus(9, tr.getErrorCode(),
                            -1, -1, -1, -1, null, null);
                    break;
            }
        }
        return (tr);
    }

    public Transfer uploadSync(String name, String url,
            String path, String contentType, int priority,
            List headers, int timeout, String authToken,
            String host)
    {
        return (upload(name, url, path, contentType, priority, headers, timeout, authToken, host, null));
    }

    /*
     * Modifies a transfer request that is already queued
     */
    public Transfer modify(Transfer transfer, int priority,
            List headers, int timeout)
    {
        ((TransferRequest) transfer).modify(priority, headers, timeout);
        if (transfer.getErrorCode() != 0) {
            logger.reportWarning(transferRequestFailedEvent, new String[] { Integer.toString(transfer
                    .getErrorCode()) }, "Failed to modify a transfer"); //$NON-NLS-1$
        }
        return (transfer);
    }

    /*
     * Cancels a transfer request
     */
    public Transfer cancel(Transfer transfer)
    {
        ((TransferRequest) transfer).requestCancel(false);
        // Error 10 after a cancel request is not logged as a failure.
        if (transfer.getErrorCode() != 0
                && transfer.getErrorCode() != 10)
        {
            logger.reportWarning(transferRequestFailedEvent, new String[] { Integer.toString(transfer
                    .getErrorCode()) }, "Failed to cancel a transfer"); //$NON-NLS-1$
        }
        return (transfer);
    }

    /*
     * Cancel all the pending request and clean up orphan requests in TMD
     */
    public List cancelAll()
    {
        List transferRequests;

        transferRequests = new ArrayList();
        // Works on a copy of the map, so cancellations that remove entries do not disturb the
        // iteration.
        for (Iterator iter = getTransferRequests().values().iterator(); iter.hasNext();) {
            transferRequests.add(cancel((Transfer) iter.next()));
        }
        // Also cancels transfers that TMD holds but this instance does not know, and appends them
        // to the result.
        transferRequests.addAll(orphansCleanup());
        return (transferRequests);
    }

    /*
     * ask TMD to dequeue a previously canceled request
     */
    private void dequeue(Transfer transfer)
    {
        ((TransferRequest) transfer).requestCancel(true);
        if (transfer.getErrorCode() != 0) {
            logger.reportWarning(transferRequestFailedEvent, new String[] { Integer.toString(transfer
                    .getErrorCode()) }, "Failed to dequeue a transfer"); //$NON-NLS-1$
        }
    }

    /**
     * Requests without a name are indexed by ID only; a second request with the same ID or name
     * replaces the earlier map entry.
     */
    private synchronized void put(Transfer tr)
    {
        requestsById.put(Integer.toString(tr.getId()), tr);
        if (tr.getName() != null) {
            requestsByName.put(tr.getName(), tr);
        }
    }

    private synchronized void remove(Transfer tr)
    {
        requestsById.remove(Integer.toString(tr.getId()));
        if (tr.getName() != null) {
            requestsByName.remove(tr.getName());
        }
    }

    /**
     * Find a transfer request which matches the given transfer ID.
     * 
     * @param transferId
     * @return
     *         <ul>
     *         <li>Transfer object which matches the transfer ID</li>
     *         <li>null if no transfer request with this transfer ID exists</li>
     *         </ul>
     */

    public synchronized Transfer getTransferRequest(
            int transferId)
    {
        return ((Transfer) requestsById.get(Integer.toString(transferId)));
    }

    /**
     * Find a transfer request which matches the given name.
     * 
     * @param pName
     * @return
     *         <ul>
     *         <li>Transfer object which matches the name</li>
     *         <li>null if no transfer request with this name exists</li>
     *         </ul>
     */
    public synchronized Transfer getTransferRequest(String pName)
    {
        return ((Transfer) requestsByName.get(pName));
    }

    /**
     * Retrieve a private copy of all active transfer requests
     * 
     * @return - a Map of all active transfer requests keyed by ID
     */
    public synchronized Map getTransferRequests()
    {
        // Returns a new map each call, so callers may iterate it while entries are added or
        // removed.
        return (new HashMap(requestsById));
    }

    // ///////////////////////////////////////////////////////////////
    // LipcPropertyProvider implementation
    //
    public List accessHashArrayProperty(String prop, List list)
    {
        // A null or empty list is rejected with a RuntimeException before the property name is
        // checked.
        if (list == null || list.size() == 0) {
            logger.logError("accessHashArrayProperty received an empty property hash");
            throw (new RuntimeException(illegalPropertyMessage));
        }
        if (prop.equals(statusProperty)) {
            return (onLipcStatus(list));
        }

        logger.logError("received wrong property " + prop);
        throw (new RuntimeException(illegalPropertyMessage));
    }

    // /////////////////////////////////////////////////////////////
    // Status Property Handler
    //
    private List onLipcStatus(List list)
    {
        int transfer_id = -1;
        int status = 0;
        // Defaults used when TMD omits a field: error 14, deferral 16 (error 2100000016 for
        // status 6), and -1 for the id and counters.
        int error_code = 14;
        int deferral_code = 16;
        int bytes_transferred = -1;
        int total_length = -1;
        int overall_rate = -1;
        int response_code = -1;

        Map statusHash;
        // Element 0 holds the status fields; element 2, when present, holds the response headers.
        statusHash = (HashMap) list.get(0);
        Integer integer;
        if ((integer = (Integer) statusHash.get("id")) != null) {
            transfer_id = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("status")) != null) {
            status = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("error_code")) != null) {
            error_code = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("deferral_code")) != null) {
            deferral_code = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("bytes_transferred")) != null) {
            bytes_transferred = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("total_length")) != null) {
            total_length = integer.intValue();
        }
        if ((integer = (Integer) statusHash.get("overall_rate")) != null) {
            overall_rate = integer.intValue();
        }

        if ((integer = (Integer) statusHash.get("response_code")) != null) {
            response_code = integer.intValue();
        }

        String response_body = null;
        String filepath;

        // The response body file is only read for status 9 with error 5, and only when its size is
        // strictly between 11 and 2048 bytes.
        if (status == 9
                && error_code == 5
                && (filepath = (String) statusHash.get("server_response_body")) != null) {
            long flength;
            if ((flength = new File(filepath).length()) > xmlIndexLimit
                    && flength < maxBodyLength)
            {
                String rb;
                rb = TextFileReader.readFile(filepath);
                int xmlindex;
                // we find out if the returned body had xml info.
                if ((xmlindex = rb.toUpperCase(Locale.US).indexOf("XML")) >= 0 //$NON-NLS-1$
                        && xmlindex < xmlIndexLimit)
                {
                    response_body = rb;
                }
            }

        }
        switch (status) {
            case 6:
                // For status 6 the error code becomes 2100000000 plus the deferral code; e.g.
                // deferral 5 gives 2100000005.
                error_code = 2100000000 + deferral_code;
                break;
            case 8:
                // Status 8 reports all bytes as transferred.
                bytes_transferred = total_length;
                break;
            default:
                break;
        }
        // Fill up the header if any.
        Map hash_header = null;
        switch (status) {
            // ONLY in the following conditions header is filled up.
            case 4:
            case 8:
            case 9:
                do {
                    // Headers are built only when a third list element exists; header keys are
                    // lower-cased so lookups ignore case.
                    if (list.size() < 3) {
                        break;
                    }
                    hash_header = new HashMap();
                    Map.Entry entry;
                    for (Iterator iter = ((HashMap) list.get(2)).entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        hash_header.put(key.toLowerCase(Locale.US), value);
                    }
                } while (false);
                break;
            default:
                break;
        }

        // Deliver the status asynchronously, except for statuses 1 and 2.
        if (status != 1 && status != 2) {
            TaskScheduler.getInstance().submit(new ProgressStatusTask(
                    transfer_id, status, error_code,
                    bytes_transferred, total_length, overall_rate,
                    response_code, response_body, hash_header),
                    "TMD ProgressStatusTask");
        }

        // The property access always returns null to the caller.
        return (null);
    }

    /**
     * Re-creates the pending transfer requests when the transfer service reports that it is ready.
     */
    public synchronized void onLipcEvent(String publisherName, String eventName, List dict, boolean isPersistent)
    {
        // The base handler is always called with isPersistent forced to true.
        super.onLipcEvent(publisherName, eventName, dict, true);
        if (publisherName.equals(ownerService) && eventName.equals(tmdReadyEvent)) {
            // After TMD announces it is ready, every known request is created again, since TMD may
            // have lost its queue.
            for (Iterator iter = getTransferRequests().keySet().iterator(); iter.hasNext();) {
                int transferId;
                try {
                    transferId = Integer.parseInt((String) iter.next());
                } catch (NumberFormatException nfe) {
                    logger.logException("onLipcEvent: can't retrieve a pending transfer ID", nfe); //$NON-NLS-1$
                    continue;
                }
                TransferRequest tr;
                if ((tr = (TransferRequest) getTransferRequest(transferId)) == null) {
                    logger.logError("onLipcEvent: can't find pending transfer ID=" + transferId); //$NON-NLS-1$
                    continue;
                }
                /*
                 * The request is removed before it is re-created, and only put back if the
                 * re-creation succeeded.
                 */
                remove(tr);
                // A request whose re-creation fails stays removed and is reported as status 9.
                tr.create();
                if (tr.getErrorCode() == 0) {
                    put(tr);
                } else {
                    logger.reportError(transferRequestFailedEvent, new String[] { Integer.toString(tr
                            .getErrorCode()) }, "Failed re-creating a transfer request"); //$NON-NLS-1$
                    tr.updateStatus(9, tr.getErrorCode(),
                            -1, -1, -1, -1, null, null);
                }
            }
        }
    }

    /**
     * Cleans up orphan Transfer Requests from the TMD queue
     * 
     * @return a list of canceled Transfer Requests
     */
    private List orphansCleanup()
    {
        String idList;
        idList = null;
        List responseList;

        Map requestHash;
        requestHash = new HashMap();
        // ID 0 asks get_info for the IDs of all transfers TMD holds, returned as a space-separated
        // "id_list".
        requestHash.put("id", new Integer(0)); //$NON-NLS-1$
        requestHash.put("notify_pub", notifyPublisher); //$NON-NLS-1$
        requestHash.put("notify_prop", statusProperty); //$NON-NLS-1$

        List valueList;
        valueList = new ArrayList();
        valueList.add(requestHash);
        responseList = null;
        try {
            responseList = DBus.accessProperty(ownerService, "get_info", valueList); //$NON-NLS-1$
        } catch (ServiceException se) {
            logger.reportException(Logger.EXCEPTION_CAUGHT, null, "caught ServiceException", se);
        }
        Map fieldMap;
        if (responseList != null) {
            fieldMap = (HashMap) responseList.get(0);
            idList = (String) fieldMap.get("id_list"); //$NON-NLS-1$
        }

        List canceledRequests;
        canceledRequests = new ArrayList();

        // A failed call or a missing list yields an empty result rather than an error.
        if (idList == null) {
            logger.reportWarning(getInfoErrorEvent, null, "cannot retrive transfer IDs");
            return canceledRequests;
        }
        String[] idArray;
        idArray = TextUtil.split(idList, " ", Integer.MAX_VALUE); //$NON-NLS-1$
        for (int index = 0; index < idArray.length; ++index) {
            int transferId;
            do {
                try {
                    transferId = Integer.parseInt(idArray[index]);
                } catch (NumberFormatException nfe) {
                    // An unparsable ID is logged and skipped; the remaining IDs are still
                    // processed.
                    logger.reportError(getInfoErrorEvent, null, "un-parsable ID = \"" + idArray[index] + '"' + " from " //$NON-NLS-1$ //$NON-NLS-2$
                            + '"' + idList + '"');
                    break;
                }
                // Only IDs this instance does not track are cancelled; a placeholder request
                // carrying just the ID is used for the cancel.
                if (getTransferRequest(transferId) == null) {
                    TransferRequest tr;
                    tr = new TransferRequest(
                            "get_info", null, null, null, null, Integer.MAX_VALUE, null,
                            Integer.MAX_VALUE, null, null, null, ownerService, statusProperty);
                    tr.setId(transferId);
                    canceledRequests.add(cancel(tr));
                }
            } while (false);
        }
        return (canceledRequests);
    }

    // ///////////////////////////////////////////////////////////////
    // Transfer status delivery methods
    //

    /**
     * Asks TMD to send a status property for a specific transfer.
     * 
     * @param transferId
     *            - ID of the transfer whose status we'd like to retrieve
     */
    public void forceProgressStatus(int transferId)
    {
        Map requestHash;
        requestHash = new HashMap();
        requestHash.put("id", new Integer(transferId)); //$NON-NLS-1$
        requestHash.put("notify_pub", notifyPublisher); //$NON-NLS-1$
        requestHash.put("notify_prop", statusProperty); //$NON-NLS-1$

        List valueList;
        valueList = new ArrayList();
        valueList.add(requestHash);
        try {
            DBus.accessProperty(ownerService, "send_status", valueList); //$NON-NLS-1$
        } catch (ServiceException se) {
            logger.reportException(Logger.EXCEPTION_CAUGHT, null, "caught ServiceException", se);
        }
    }

    /**
     * Asks TMD to log the current transfer queues.
     */
    public void dumpTransferQueues()
    {
        try {
            DBus.accessProperty(ownerService, "dump_queues", null); //$NON-NLS-1$
        } catch (ServiceException se) {
            logger.reportException(Logger.EXCEPTION_CAUGHT, null, "caught ServiceException", se);
        }
    }

    private class ProgressStatusTask implements Runnable
    {
        private static final int pollIntervalMs = 2000;
        private int transferId;
        private int status;
        private int errorCode;
        private int bytesTransferred;
        private int totalLength;
        private int overallRate;
        protected int responseCode;
        private String responseBody;
        private Map headers;

        public ProgressStatusTask(int transfer_id, int status,
                int error_code, int bytes_transferred,
                int total_length, int overall_rate,
                int response_code, String response_body, Map headers)
        {
            this.transferId = transfer_id;
            this.status = status;
            this.errorCode = error_code;
            this.bytesTransferred = bytes_transferred;
            this.totalLength = total_length;
            this.overallRate = overall_rate;
            this.responseCode = response_code;
            this.responseBody = response_body;
            this.headers = headers;
        }

        /**
         * A status message may arrive before the matching transfer request has been registered. In such
         * a case, we wait a little for the transfer request to appear.
         */
        public void run()
        {
            // -1 means the status carried no "id" field.
            if (transferId == -1) {
                logger.logError("TransferManagerImpl::run() transfer progress status with unknown transfer ID"); //$NON-NLS-1$
                return;
            }
            Transfer tr;
            tr = getTransferRequest(transferId);
            int retry;
            // Waits up to 4 times 500 ms (2 s in total) for the request to be registered, since a
            // status can arrive before download/upload calls put().
            for (retry = 0; retry < 4 && tr == null; ++retry) {
                sleep(pollIntervalMs / 4);
                tr = getTransferRequest(transferId);
            }
            if (tr == null) {
                logger.logWarning("TransferManagerImpl::run() received status "
                        + status + " for unknown pending transfer "
                        + transferId);
                return;
            }
            // For a finished transfer with a known length, a "content-length" header is added,
            // creating the header map if it is null.
            if (status == 8 && totalLength != -1) {
                if (headers == null) {
                    headers = new HashMap();
                }
                headers.put("content-length", Integer.toString(totalLength)); //$NON-NLS-1$
            }
            ((TransferRequest) tr).updateStatus(status, errorCode,
                    bytesTransferred, totalLength, overallRate,
                    responseCode, responseBody, headers);
            // The error code is re-read after updateStatus, which may change it, so the checks
            // below use the request's current value.
            errorCode = tr.getErrorCode();

            /*
             * For statuses 8 and 9, ask TMD to dequeue the request unless the error code is one of
             * the excluded ones.
             */
            switch (tr.getStatus()) {
                case 8:
                case 9:
                    // Errors 2000000001, 2000000002 and 10 skip the dequeue request to TMD.
                    if (!(errorCode == 2000000001
                            || errorCode == 2000000002 || errorCode == 10)) {
                        dequeue(tr);
                    }
                    break;
            }

            /*
             * Drop the request from this service's memory once it has reached status 0, 8 or 9,
             * except when the error code is 2000000002.
             */
            switch (tr.getStatus()) {
                case 0:
                case 8:
                case 9:
                    // With error 2000000002 the request stays registered and is not released.
                    if (errorCode == 2000000002) {
                        break;
                    }
                    remove(tr);
                    ((TransferRequest) tr).release();
                    break;
            }
        }

        private void sleep(int timeout)
        {
            try {
                // An interrupt just ends this wait early; the retry loop goes on.
                Thread.sleep(timeout);
            } catch (InterruptedException ie) {
            }
        }
    }
}
// vim: ts=4 sw=4 expandtab fdm=marker ai sts=4
