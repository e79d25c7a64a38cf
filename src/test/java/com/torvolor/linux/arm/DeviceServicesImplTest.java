/*
 * Exercises the device services through their side effects. Script commands are checked by reading
 * what the invoked programs append to a shared log file, log dumps through their output, mode
 * flags by moving marker files aside and back, and exec by running real shell commands. The log
 * helpers keep a byte offset into that file, so each expectation sees only lines written since the
 * previous read. Password, hint and enabled state are checked by setting a value and reading it
 * back.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class DeviceServicesImplTest {

    /**
     * Shared log that the tests only read; lines before mark are ignored.
     */
    private static final File LOG = new File("/tmp/scriptExecutor.log");
    private final DeviceServicesImpl s = new DeviceServicesImpl();
    /**
     * Byte offset already consumed; starting at the current length skips whatever earlier runs
     * wrote.
     */
    private long mark = LOG.length();

    /** What the stand-in programs logged since the last call, waiting up to 5 s for a line. */
    private String logged() throws Exception {
        // Stops polling as soon as the file grows past mark; if nothing arrives, b is empty and
        // the following expect fails.
        for (int i = 0; i < 50 && LOG.length() <= mark; i++) {
            Thread.sleep(100);
        }
        RandomAccessFile f = new RandomAccessFile(LOG, "r");
        byte[] b = new byte[(int) (f.length() - mark)];
        f.seek(mark);
        f.readFully(b);
        f.close();
        // Advancing mark by the bytes read makes the next call return only newer lines.
        mark += b.length;
        return new String(b);
    }

    private void expect(String line) throws Exception {
        // Only the last line of the new chunk is compared, so extra lines written before it do not
        // fail the check.
        assertTrue(logged().endsWith(line + "\n"));
    }

    private static String read(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Casts each byte to a char, which is enough for the ASCII command lines compared here.
        for (int c; (c = in.read()) != -1;) {
            sb.append((char) c);
        }
        in.close();
        return sb.toString();
    }

    @Test
    public void scriptCommands() throws Exception {
        // True and false must pick different script arguments, each logged as its own command
        // line.
        s.resetToFactoryDefaults(true);
        expect("scriptExecutor shpm");
        s.resetToFactoryDefaults(false);
        expect("scriptExecutor freset");
        // The firmware update answers 0 and passes -i only for false; for true the argument is
        // empty, hence the trailing space expected.
        assertEquals(0, s.updateKindleFirmware(true));
        expect("process_update ");
        assertEquals(0, s.updateKindleFirmware(false));
        expect("process_update -i");
        s.restartKindle();
        expect("scriptExecutor reboot");
        // Level 1 maps to the word info, while level 3 is passed on as debug 3.
        assertEquals(0, s.setLogLevel(1));
        expect("scriptExecutor verbose info");
        s.setLogLevel(3);
        expect("scriptExecutor verbose debug 3");
        s.enableUsbNetwork(false);
        expect("scriptExecutor usbnetwork");
        s.enableUsbNetwork(true);
        expect("scriptExecutor usbnetwork fakewand");
    }

    @Test
    public void logsAreShown() throws Exception {
        File out = File.createTempFile("dump", ".log");
        s.dumpLog(out.getPath());
        // The dumped file must end with the showlog command line that produced it, with the output
        // path after -o.
        assertTrue(read(new FileInputStream(out)).endsWith("showlog -o " + out + "\n"));
        out.delete();
        // args[style] is the showlog argument list each style from 0 to 4 is expected to use.
        String[] args = { "-o", "-s", "-s --fsn", "-s --full", "-s --full --fsn" };
        for (int style = 0; style < 5; style++) {
            // a showlog that has already ended answers null, so ask again
            InputStream in = null;
            // At most five attempts; if all answer null, read throws on the null stream and the
            // test fails.
            for (int i = 0; in == null && i < 5; i++) {
                in = s.getLogInputStream(style);
            }
            assertTrue(read(in).endsWith("showlog " + args[style] + "\n"));
        }
    }

    @Test
    public void flagsFollowFiles() throws Exception {
        // Marker files behind the three flags; shipping mode is expected to be the inverse of the
        // first file's presence.
        String[] p = { "/opt/config/not_shipped", "/PRE_GM_DEBUGGING_FEATURES_ENABLED__REMOVE_AT_GMC",
                "/var/local/system/oba" };
        StringBuffer want = new StringBuffer(), got = new StringBuffer();
        List made = new ArrayList();
        // Round 0 records the flags with the files as found and then toggles each file; round 1
        // records the flags again and restores the files.
        for (int r = 0; r < 2; r++) {
            // Expected text per round, for example truefalsefalse when no marker exists.
            want.append(!new File(p[0]).exists()).append(new File(p[1]).exists()).append(new File(p[2]).exists());
            got.append(s.isShippingMode()).append(s.isPreGMC()).append(s.isOutOfBoxAuditMode()).append(' ');
            want.append(' ');
            for (int i = 0; i < 3; i++) {
                File f = new File(p[i]), aside = new File(p[i] + "~");
                // Round 0 moves an existing file aside to the name with a trailing ~, and round 1
                // moves it back; a failed rename means there was nothing to move.
                if (r == 0 ? f.renameTo(aside) : aside.renameTo(f)) {
                    continue;
                }
                // In round 1 a failed rename back means round 0 created this file, so it is
                // deleted.
                if (r == 1) {
                    f.delete();
                    continue;
                }
                // Records each missing ancestor directory, deepest first, so that only directories
                // this test creates are removed afterwards.
                for (File d = f.getParentFile(); !d.exists(); d = d.getParentFile()) {
                    made.add(d);
                }
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        }
        // Deletes the recorded directories in the order recorded, deepest first, since File.delete
        // removes a directory only once it is empty.
        for (Iterator it = made.iterator(); it.hasNext();) {
            ((File) it.next()).delete();
        }
        assertEquals(want.toString(), got.toString());
        String[] w = want.toString().split(" ");
        // The two rounds must differ, showing the toggled files did change the flags.
        assertFalse(w[0].equals(w[1]));
    }

    @Test(timeout = 20000)
    public void execFillsOutputAndAnswersExitCode() throws Exception {
        StringBuffer out = new StringBuffer("old"), err = new StringBuffer();
        // ls exits 2 when one of its operands is missing; the earlier contents of out must be
        // replaced, not appended to.
        assertEquals(2, s.exec("ls -d / /none", out, err));
        assertEquals("/\n", out.toString());
        assertTrue(err.toString().endsWith("No such file or directory\n"));
        // The array form hands the sh -c script over as one argument, so its quoting, its stderr
        // line and exit code 3 all come back unchanged.
        assertEquals(3, s.exec(new String[] { "sh", "-c", "echo 'a  b'; echo c >&2; exit 3" }, out, err));
        assertEquals("a  b\nc\n", out.toString() + err);
        // more output than a pipe holds, on each stream
        assertEquals(0, s.exec("seq 30000", out, err));
        assertTrue(out.toString().endsWith("\n29999\n30000\n"));
        assertEquals(0, s.exec(new String[] { "sh", "-c", "seq 30000 >&2; seq 30000" }, out, err));
        assertEquals(out.toString(), err.toString());
        // seq 30000 prints 9 one-digit, 90 two-digit, 900 three-digit, 9000 four-digit and 20001
        // five-digit numbers, each with a newline: 18 + 270 + 3600 + 45000 + 120006 = 168894
        // characters.
        assertEquals(168894, out.length());
        // An empty or null command answers -1 instead of throwing.
        assertEquals(-1, s.exec(new String[0], out, err));
        assertEquals(-1, s.exec((String[]) null, out, err));
    }

    @Test
    public void passwordHintAndEnabledFlag() {
        assertTrue(s.setPassword("pw".toCharArray()));
        // A different password must be rejected.
        assertTrue(s.isValid("pw".toCharArray()));
        assertFalse(s.isValid("px".toCharArray()));
        s.setHint("h");
        assertEquals("h", s.getHint());
        s.setEnabled(true);
        assertTrue(s.isEnabled());
        s.setEnabled(false);
        assertFalse(s.isEnabled());
    }
}
