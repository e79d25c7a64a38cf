/*
 * Tests the transfer manager against a TransferDaemon started once for the class, using file URLs,
 * a named pipe and local sockets as sources. Statuses reach the test through the callback, which
 * queues status and error-code strings, and settle waits for queued status tasks before
 * bookkeeping is checked. A server socket that accepts but never answers keeps transfers pending
 * for the cancel and status tests. The last test sends the daemon's ready event and checks that
 * pending requests are created again under new ids.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.service.Transfer;
import com.amazon.ebook.pl.service.event.TransferCallback;
import com.amazon.ebook.util.task.TaskScheduler;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.torvolor.transfer.TransferDaemon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class TransferManagerImplTest
{
    /**
     * Passed as every numeric argument of download and upload.
     */
    static final int M = Integer.MAX_VALUE;
    /**
     * One daemon for the whole class; tm is taken from the provider only after the daemon has
     * started.
     */
    static final TransferDaemon daemon = new TransferDaemon();
    static TransferManagerImpl tm;
    /** Accepts connections and never answers: transfers from it stay pending. */
    static ServerSocket stall;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public Timeout timeout = new Timeout(60, TimeUnit.SECONDS);
    /**
     * Strings pushed by the callback in arrival order; next waits up to 20 s for one and answers
     * null on timeout.
     */
    final BlockingQueue seen = new LinkedBlockingQueue();
    final TransferCallback cb = new TransferCallback() {
        public void transferStatusChanged(Transfer t)
        {
            seen.add(t.getStatus() + " " + t.getErrorCode());
        }
    };

    @BeforeClass
    public static void start() throws Exception
    {
        daemon.start();
        tm = (TransferManagerImpl) YoshiServiceProviderTest.provider().transferManager();
        stall = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        stall.close();
    }

    String next() throws InterruptedException
    {
        return (String) seen.poll(20, TimeUnit.SECONDS);
    }

    /** Waits until the status tasks submitted so far have run. */
    static void settle() throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch opens when this marker task runs, which the wait treats as every task
        // submitted before it having run.
        TaskScheduler.getInstance().submit(new Runnable() {
            public void run()
            {
                done.countDown();
            }
        }, "settle");
        done.await();
    }

    File file(String text) throws Exception
    {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static String read(File f) throws Exception
    {
        // With \A as delimiter, the whole file is read as one token.
        return new Scanner(f).useDelimiter("\\A").next();
    }

    String local(String name)
    {
        return new File(tmp.getRoot(), name).getPath();
    }

    Transfer pending(TransferManagerImpl m)
    {
        // The stalled server accepts but never replies, so this download stays pending until it is
        // cancelled.
        return m.download(null, "http://127.0.0.1:" + stall.getLocalPort() + "/", local("p"), M, null, M, null, cb);
    }

    /** Reads the request on s, answers body and closes. */
    static void answer(Socket s, String body) throws Exception
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Skips the request line and headers up to the blank line before replying.
        while (r.readLine().length() > 0) {
        }
        // An HTTP/1.0 reply with no length ends its body when the socket closes.
        s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + body).getBytes());
        s.close();
    }

    @Test
    public void downloadSyncCopiesTheFile() throws Exception
    {
        Transfer t = tm.downloadSync("d", file("hello").toURI().toString(), local("d"), M, null, M, null);
        // Status 8 means done; after settle the finished request must be gone from the request
        // map.
        assertEquals(8, t.getStatus());
        assertEquals("hello", read(new File(local("d"))));
        settle();
        assertFalse(tm.getTransferRequests().containsKey("" + t.getId()));
        t = tm.downloadSync("m", new File(local("none")).toURI().toString(), local("m"), M, null, M, null);
        settle();
        // A missing source ends with status 9 and error 1, the same pair the async test expects.
        assertEquals("9 1", t.getStatus() + " " + t.getErrorCode());
    }

    @Test
    public void uploadCopiesTheLocalFile() throws Exception
    {
        File to = new File(local("u"));
        Transfer t = tm.uploadSync("u", to.toURI().toString(), file("up").getPath(), null, M, null, M, null, null);
        assertEquals(8, t.getStatus());
        assertEquals("up", read(to));
    }

    @Test
    public void asyncDownloadTellsItsCallback() throws Exception
    {
        tm.download(null, file("x").toURI().toString(), local("a"), M, null, M, null, cb);
        assertEquals("8 0", next());
        tm.download(null, new File(local("none")).toURI().toString(), local("b"), M, null, M, null, cb);
        assertEquals("9 1", next());
    }

    @Test
    public void cancelEndsAPendingRequest() throws Exception
    {
        Transfer t = pending(tm);
        tm.cancel(t);
        // Cancelling gives status 9 with error 10, and after settle the request can no longer be
        // looked up.
        assertEquals("9 10", next());
        settle();
        assertNull(tm.getTransferRequest(t.getId()));
        File fifo = new File(local("fifo"));
        // A fifo blocks its reader until a writer opens it, so this download is still waiting when
        // it is cancelled.
        assertEquals(0, new ProcessBuilder(new String[] { "mkfifo", fifo.getPath() }).start().waitFor());
        t = tm.download(null, fifo.toURI().toString(), local("f"), M, null, M, null, cb);
        tm.cancel(t);
        assertEquals("9 10", next());
        // Opening the fifo releases the reader; 128 blocks of 8192 bytes, 1 MiB in all, either fit
        // the pipe or end in a broken pipe once the reader has gone.
        OutputStream out = new FileOutputStream(fifo);
        try {
            for (int i = 0; i < 128; i++) {
                out.write(new byte[8192]);
            }
        } catch (IOException e) {
            // broken pipe: the daemon has stopped reading
        } finally {
            out.close();
        }
        // Nothing must be copied to the destination once the transfer is cancelled.
        assertEquals(0, new File(local("f")).length());
    }

    @Test
    public void cancelAllAlsoCancelsWhatOnlyTheDaemonHolds() throws Exception
    {
        Transfer mine = pending(tm);
        // A transfer from a second manager is known only to the daemon, yet cancelAll on tm must
        // return it and cancel it too.
        Transfer orphan = pending(new TransferManagerImpl());
        List ids = new ArrayList();
        for (Iterator it = tm.cancelAll().iterator(); it.hasNext();) {
            ids.add(new Integer(((Transfer) it.next()).getId()));
        }
        assertTrue(ids.contains(new Integer(mine.getId())));
        assertTrue(ids.contains(new Integer(orphan.getId())));
        // One cancel status for each of the two transfers, both through the shared callback.
        assertEquals("9 10", next());
        assertEquals("9 10", next());
    }

    @Test
    public void statusPropertyRules() throws Exception
    {
        Transfer t = pending(tm);
        Map status = new HashMap();
        status.put("id", new Integer(t.getId()));
        // A pushed status of 6 with deferral code 5 must reach the callback as status 6 with error
        // code 2100000005.
        status.put("status", new Integer(6));
        status.put("deferral_code", new Integer(5));
        List in = new ArrayList();
        in.add(status);
        tm.accessHashArrayProperty("transfer_status", in);
        assertEquals("6 2100000005", next());
        try {
            // An empty input list and an unknown property name must both throw.
            tm.accessHashArrayProperty("transfer_status", new ArrayList());
            fail();
        } catch (RuntimeException e) {
        }
        try {
            tm.accessHashArrayProperty("other", in);
            fail();
        } catch (RuntimeException e) {
        }
        // Cancels so the pending request does not reach later tests.
        tm.cancel(t);
    }

    @Test
    public void customServiceNameTakesStatusQueries() throws Exception
    {
        final List asked = new ArrayList();
        LipcPropertyProvider custom = new LipcPropertyProvider() {
            public List accessHashArrayProperty(String property, List in)
            {
                asked.add(property);
                return in;
            }
        };
        LipcImpl lipc = new LipcImpl();
        long h = lipc.open("t.tmd.custom");
        lipc.registerProperty(h, "send_status", custom, 0, 0);
        lipc.registerProperty(h, "dump_queues", custom, 0, 0);
        // A manager built with a service name must send its status and queue requests to that
        // service, whose provider records each property asked, in order.
        TransferManagerImpl m = new TransferManagerImpl("t.tmd.custom");
        m.forceProgressStatus(7);
        m.dumpTransferQueues();
        lipc.close(h);
        assertEquals(Arrays.asList(new String[] { "send_status", "dump_queues" }), asked);
    }

    @Test
    public void readyEventCreatesPendingRequestsAgain() throws Exception
    {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        File to = new File(local("r"));
        Transfer t = tm.download(null, "http://127.0.0.1:" + server.getLocalPort() + "/", to.getPath(), M, null, M, null, cb);
        int id = t.getId();
        Socket old = server.accept();
        // On the ready event the manager submits the pending request again under a new id; the
        // loop waits up to 200 times 50 ms for t's id to change.
        daemon.ready();
        for (int i = 0; i < 200 && t.getId() == id; i++) {
            Thread.sleep(50);
        }
        // The same Transfer object is now found under the new id and no longer under the old one.
        assertSame(t, tm.getTransferRequest(t.getId()));
        assertNull(tm.getTransferRequest(id));
        Map info = new HashMap();
        info.put("id", new Integer(0));
        List in = new ArrayList();
        in.add(info);
        // Asks the daemon for its queue; the reply's id_list holds queued ids separated by spaces,
        // and only the new id may be among them.
        Map reply = (Map) daemon.accessHashArrayProperty("get_info", in).get(0);
        List queue = Arrays.asList(((String) reply.get("id_list")).split(" "));
        assertTrue(queue.contains("" + t.getId()));
        assertFalse(queue.contains("" + id));
        // The resubmitted request's connection is answered first and must complete with status 8.
        answer(server.accept(), "new");
        assertEquals("8 0", next());
        answer(old, "old");
        // the dropped request would copy now
        Thread.sleep(500);
        // The destination must still hold new, so the old connection's late reply was not written.
        assertEquals("new", read(to));
        server.close();
    }
}
