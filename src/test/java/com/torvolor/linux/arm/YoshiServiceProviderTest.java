package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.h;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Test;

public class YoshiServiceProviderTest
{
    /** Child process: starts the provider, then writes through openLogStream(args[0]). */
    public static void main(String[] args) throws Exception
    {
        YoshiServiceProvider.main(new String[0]);
        OutputStream out = AbstractServiceProvider.getProvider().openLogStream(Integer.parseInt(args[0]));
        out.write("first\nsecond".getBytes());
        out.close();
    }

    static String run(String... args) throws Exception
    {
        String[] cmd = new String[args.length + 2];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Djava.library.path=target/native";
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        assertEquals(out, 0, p.waitFor());
        return out;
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
        String out = run("-cp", "target/classes:target/lib/*", YoshiServiceProvider.class.getName());
        assertTrue(out, out.contains("java: YoshiServiceProvider info Starting YoshiServiceProvider\n"));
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
            if (m.getParameterTypes().length == 0 && m.getReturnType() != boolean.class
                    && !m.getName().equals("tokenAuthService")) {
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
        String out = run("-cp", "target/classes:target/test-classes:target/lib/*", getClass().getName(), "1030");
        assertTrue(out, out.contains("unknown facility/priority: 406"));
        assertTrue(out, out.contains("java: first\n") && out.contains("java: second\n"));
    }
}
