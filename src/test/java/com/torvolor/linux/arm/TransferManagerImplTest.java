package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.service.Transfer;
import com.amazon.ebook.pl.service.event.TransferCallback;
import com.amazon.ebook.util.task.TaskScheduler;
import com.torvolor.transfer.TransferDaemon;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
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
    static final int M = Integer.MAX_VALUE;
    static final TransferDaemon daemon = new TransferDaemon();
    static TransferManagerImpl tm;
    /** Accepts connections and never answers: transfers from it stay pending. */
    static ServerSocket stall;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public Timeout timeout = new Timeout(60, TimeUnit.SECONDS);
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
        return new Scanner(f).useDelimiter("\\A").next();
    }

    String local(String name)
    {
        return new File(tmp.getRoot(), name).getPath();
    }

    Transfer pending(TransferManagerImpl m)
    {
        return m.download(null, "http://127.0.0.1:" + stall.getLocalPort() + "/", local("p"), M, null, M, null, cb);
    }

    @Test
    public void downloadSyncCopiesTheFile() throws Exception
    {
        Transfer t = tm.downloadSync("d", file("hello").toURI().toString(), local("d"), M, null, M, null);
        assertEquals(8, t.getStatus());
        assertEquals("hello", read(new File(local("d"))));
        settle();
        assertFalse(tm.getTransferRequests().containsKey("" + t.getId()));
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
        assertEquals("9 10", next());
        settle();
        assertNull(tm.getTransferRequest(t.getId()));
    }

    @Test
    public void cancelAllAlsoCancelsWhatOnlyTheDaemonHolds() throws Exception
    {
        Transfer mine = pending(tm);
        Transfer orphan = pending(new TransferManagerImpl());
        List ids = new ArrayList();
        for (Iterator it = tm.cancelAll().iterator(); it.hasNext();) {
            ids.add(new Integer(((Transfer) it.next()).getId()));
        }
        assertTrue(ids.contains(new Integer(mine.getId())));
        assertTrue(ids.contains(new Integer(orphan.getId())));
        assertEquals("9 10", next());
        assertEquals("9 10", next());
    }

    @Test
    public void statusPropertyRules() throws Exception
    {
        Transfer t = pending(tm);
        Map status = new HashMap();
        status.put("id", new Integer(t.getId()));
        status.put("status", new Integer(6));
        status.put("deferral_code", new Integer(5));
        List in = new ArrayList();
        in.add(status);
        tm.accessHashArrayProperty("transfer_status", in);
        assertEquals("6 2100000005", next());
        try {
            tm.accessHashArrayProperty("transfer_status", new ArrayList());
            fail();
        } catch (RuntimeException e) {
        }
        try {
            tm.accessHashArrayProperty("other", in);
            fail();
        } catch (RuntimeException e) {
        }
        tm.cancel(t);
    }

    @Test
    public void readyEventCreatesPendingRequestsAgain() throws Exception
    {
        Transfer t = pending(tm);
        int id = t.getId();
        daemon.ready();
        for (int i = 0; i < 200 && t.getId() == id; i++) {
            Thread.sleep(50);
        }
        assertSame(t, tm.getTransferRequest(t.getId()));
        assertNull(tm.getTransferRequest(id));
        tm.cancel(t);
    }
}
