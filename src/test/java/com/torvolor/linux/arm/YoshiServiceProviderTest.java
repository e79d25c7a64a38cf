/*
 * Tests YoshiServiceProvider in two ways: in child JVMs, where start-up and log output are read
 * from the child's captured output, and in this JVM, where each service accessor is called by
 * reflection. Child output is expected to begin with "0\n", which the assertions take as success,
 * followed by lines tagged "java:". provider() starts the provider here only when
 * AbstractServiceProvider has none yet, so the in-process tests can run in any order.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.h;
import com.torvolor.ChildJvm;

import java.io.OutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class YoshiServiceProviderTest
{
    /** Child process: starts the provider, then writes through openLogStream(args[0]). */
    public static void main(String[] args) throws Exception
    {
        // After main, getProvider returns the started provider. args[0] is parsed as a decimal
        // handler number for openLogStream.
        YoshiServiceProvider.main(new String[0]);
        OutputStream out = AbstractServiceProvider.getProvider().openLogStream(Integer.parseInt(args[0]));
        // The text has no trailing newline, yet the log test expects "second" too, so the text
        // after the last newline still reaches the log once the stream is closed.
        out.write("first\nsecond".getBytes());
        out.close();
    }

    static h provider()
    {
        if (AbstractServiceProvider.getProvider() == null) {
            YoshiServiceProvider.main(new String[0]);
        }
        return AbstractServiceProvider.getProvider();
    }

    @Test
    public void startLogsThroughSyslogAndHandsTheProviderToTheFramework() throws Exception
    {
        String out = ChildJvm.run(YoshiServiceProvider.class.getName(), 60);
        // Running YoshiServiceProvider.main in a child leaves this JVM's provider untouched. The
        // start line and the framework line naming the provider class show that both steps ran.
        assertTrue(out, out.startsWith("0\n") && out.contains("java: YoshiServiceProvider info Starting YoshiServiceProvider\n"));
        assertTrue(out, out.contains("java: Framework info Framework started with provider "
                + YoshiServiceProvider.class.getName()));
    }

    @Test
    public void accessorsBuildEachServiceOnce() throws Exception
    {
        h p = provider();
        Method[] ms = h.class.getMethods();
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            // Only no-argument accessors are called, which skips openLogStream; isAvailable is
            // skipped by its boolean return. Calling each one twice and asserting the same object
            // checks that every service is built once and then reused.
            if (m.getParameterTypes().length == 0 && m.getReturnType() != boolean.class) {
                Object s = m.invoke(p);
                assertNotNull(m.getName(), s);
                assertSame(m.getName(), s, m.invoke(p));
            }
        }
        assertTrue(p.isAvailable());
        YoshiServiceProvider y = (YoshiServiceProvider) p;
        assertNotNull(y.getWifiService());
        assertSame(y.getWifiService(), y.getWifiService());
    }

    @Test
    public void logStreamLinesReachSyslogAtItsPriority() throws Exception
    {
        // 0x406: syslog(3) reports the unknown bit 0x400, so the priority is seen to arrive.
        String out = ChildJvm.run(getClass().getName(), 60, "1030");
        // The child is this class's main, run with "1030", which is the decimal form of the value
        // named above.
        assertTrue(out, out.startsWith("0\n") && out.contains("unknown facility/priority: 406"));
        assertTrue(out, out.contains("java: first\n") && out.contains("java: second\n"));
    }
}
