/*
 * Stands in for the device's download daemon: a service on the IPC bus that takes transfer
 * requests, copies file: URLs (or http: URLs on 127.0.0.1) to or from the local file on a worker
 * thread per request, and reports each final status to the requester's notify property.
 */
package com.torvolor.transfer;

import com.amazon.kindle.util.lipc.LipcException;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.torvolor.linux.arm.LipcImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferDaemon implements LipcPropertyProvider
{
    public static final String SERVICE = "com.torvolor.transfer";
    private static final String[] PROPERTIES = { "request_download", "request_upload", "modify",
        "cancel", "dequeue", "get_info", "send_status", "dump_queues" };
    private static final int FAILED = 1;
    private static final int CANCELLED = 10;

    private final LipcImpl lipc = new LipcImpl();
    private final Map jobs = new HashMap();
    private long handle;
    private int lastId;

    /**
     * Opens the service, files its properties and posts the ready event.
     */
    public void start() throws LipcException
    {
        handle = lipc.open(SERVICE);
        for (int i = 0; i < PROPERTIES.length; i++) {
            lipc.registerProperty(handle, PROPERTIES[i], this, 0, 0);
        }
        ready();
    }

    /**
     * Stands for a restart: drops the queue, stopping its copies without reports, then posts the
     * ready event.
     */
    public void ready() throws LipcException
    {
        synchronized (this) {
            for (Iterator it = jobs.values().iterator(); it.hasNext();) {
                ((Job) it.next()).stop();
            }
            jobs.clear();
        }
        lipc.postEvent(handle, "tmdReady", new ArrayList());
    }

    public synchronized List accessHashArrayProperty(String property, List in)
    {
        HashMap reply = new HashMap();
        int error = 0;
        if (property.equals("dump_queues")) {
            System.err.println("TransferDaemon queue: " + jobs.keySet());
        } else {
            Map hash = (Map) in.get(0);
            Integer id = (Integer) hash.get("id");
            Job job = (Job) jobs.get(id);
            if (property.startsWith("request_")) {
                job = new Job(++lastId, hash, property.equals("request_upload"));
                jobs.put(new Integer(job.id), job);
                reply.put("id", new Integer(job.id));
                new Thread(job, "transfer " + job.id).start();
            } else if (property.equals("get_info") && id.intValue() == 0) {
                StringBuffer ids = new StringBuffer();
                for (Iterator it = jobs.keySet().iterator(); it.hasNext();) {
                    ids.append(ids.length() == 0 ? "" : " ").append(it.next());
                }
                reply.put("id_list", ids.toString());
            } else if (job == null) {
                error = FAILED;
            } else if (property.equals("get_info")) {
                reply.putAll(job.status());
            } else if (property.equals("modify")) {
                job.request.putAll(hash);
            } else if (property.equals("send_status")) {
                job.reportLater();
            } else {
                jobs.remove(id);
                if (property.equals("cancel")) {
                    job.cancel();
                }
            }
        }
        reply.put("error_code", new Integer(error));
        List out = new ArrayList();
        out.add(reply);
        return out;
    }

    private class Job implements Runnable
    {
        final int id;
        final Map request;
        final boolean upload;
        int status = 1;
        int error;
        int bytes = -1;
        int response = -1;

        Job(int id, Map request, boolean upload)
        {
            this.id = id;
            this.request = new HashMap(request);
            this.upload = upload;
        }

        public void run()
        {
            int err = 0;
            int n = -1;
            try {
                n = copy();
            } catch (Exception e) {
                System.err.println("TransferDaemon " + id + ": " + e);
                err = FAILED;
            }
            synchronized (this) {
                if (status != 1) {
                    return;
                }
                status = err == 0 ? 8 : 9;
                error = err;
                bytes = n;
            }
            report();
        }

        /**
         * Copies the url to the local file, or the local file to the url; answers the bytes copied.
         */
        private int copy() throws Exception
        {
            URL url = new URL((String) request.get("url"));
            File file = new File((String) request.get("path"));
            boolean http = url.getProtocol().equals("http") && url.getHost().equals("127.0.0.1");
            if (!http && !url.getProtocol().equals("file")) {
                throw new IOException("not served here: " + url);
            }
            URLConnection c = url.openConnection();
            InputStream in = upload ? new FileInputStream(file) : c.getInputStream();
            OutputStream out = null;
            int total = 0;
            byte[] buf = new byte[8192];
            try {
                check();
                if (!upload) {
                    out = new FileOutputStream(file);
                } else if (http) {
                    c.setDoOutput(true);
                    ((HttpURLConnection) c).setRequestMethod("PUT");
                    out = c.getOutputStream();
                } else {
                    out = new FileOutputStream(new File(url.toURI()));
                }
                for (int n; (n = in.read(buf)) > 0; total += n) {
                    check();
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            if (http) {
                int code = ((HttpURLConnection) c).getResponseCode();
                synchronized (this) {
                    response = code;
                }
                if (code >= 400) {
                    throw new IOException("HTTP " + code);
                }
            }
            return total;
        }

        /**
         * Throws once the request is stopped, so that its copy goes no further.
         */
        private synchronized void check() throws IOException
        {
            if (status != 1) {
                throw new IOException("stopped");
            }
        }

        /**
         * Marks a running request cancelled, which stops its copy; answers whether it was running.
         */
        synchronized boolean stop()
        {
            if (status != 1) {
                return false;
            }
            status = 9;
            error = CANCELLED;
            return true;
        }

        synchronized void cancel()
        {
            if (stop()) {
                reportLater();
            }
        }

        synchronized HashMap status()
        {
            HashMap hash = new HashMap();
            hash.put("id", new Integer(id));
            hash.put("status", new Integer(status));
            hash.put("error_code", new Integer(error));
            hash.put("bytes_transferred", new Integer(bytes));
            hash.put("total_length", new Integer(bytes));
            hash.put("response_code", new Integer(response));
            return hash;
        }

        /**
         * Accesses the requester's notify property with the status.
         */
        void report()
        {
            List list = new ArrayList();
            list.add(status());
            try {
                lipc.accessProperty(handle, (String) request.get("notify_pub"),
                        (String) request.get("notify_prop"), list);
            } catch (LipcException e) {
                System.err.println("TransferDaemon " + id + ": " + e);
            }
        }

        /**
         * Reports from another thread, so a report never runs inside a call the bus is serving.
         */
        void reportLater()
        {
            new Thread(new Runnable() {
                public void run()
                {
                    report();
                }
            }, "transfer status " + id).start();
        }
    }
}
