/*
 * Checks the provider inside an OSGi Felix framework started by BundleLauncher and on its own.
 * Inside Felix, its bus and the provider itself must be registered services and the word
 * segmenters registered with ICU; stopping Felix must unregister both services and both
 * segmenters. On its own, every no-argument object getter of the services interface must answer
 * the same non-null object on repeated calls.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.SystemServices;
import com.amazon.kindle.util.lipc.impl.Lipc;
import com.ibm.icu.text.BreakIterator;
import com.torvolor.launcher.BundleLauncher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.felix.framework.Felix;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

public class SystemServicesProviderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void segmenters(boolean on) {
        // Asserts that both segmenters are, or are not, the word iterators for their locales.
        assertEquals(on, BreakIterator.getWordInstance(Locale.JAPAN) instanceof TinySegmenterWordIterator);
        assertEquals(on, BreakIterator.getWordInstance(Locale.CHINA) instanceof ZHSegmenterWordIterator);
    }

    @Test public void runsInFelix() throws Exception {
        SystemServicesProvider p = new SystemServicesProvider();
        Felix felix = BundleLauncher.start(p, tmp.getRoot());
        BundleContext c = felix.getBundleContext();
        final List gone = new ArrayList();
        // Collects the class names of each service being unregistered, so the stop can be checked
        // afterwards.
        c.addServiceListener(new ServiceListener() {
            public void serviceChanged(ServiceEvent e) {
                if (e.getType() == ServiceEvent.UNREGISTERING)
                    gone.addAll(Arrays.asList((String[]) e.getServiceReference().getProperty(Constants.OBJECTCLASS)));
            }
        });
        assertSame(p.getLipc(), c.getService(c.getServiceReference(Lipc.class.getName())));
        assertSame(p, SystemServicesProvider.getService(SystemServices.class));
        segmenters(true);
        felix.stop();
        // A timeout of 0 waits until the framework has fully stopped, before the unregistrations
        // are checked.
        felix.waitForStop(0);
        assertTrue(gone.containsAll(Arrays.asList(new String[] {Lipc.class.getName(), SystemServices.class.getName()})));
        segmenters(false);
    }

    @Test public void gettersKeepTheirServices() throws Exception {
        SystemServicesProvider p = new SystemServicesProvider();
        Method[] getters = SystemServices.class.getMethods();
        for (int i = 0; i < getters.length; i++) {
            // Skips getters that need arguments or return primitives.
            if (getters[i].getParameterTypes().length == 0 && !getters[i].getReturnType().isPrimitive()) {
                Object first = getters[i].invoke(p);
                assertNotNull(getters[i].getName(), first);
                assertSame(first, getters[i].invoke(p));
            }
        }
        // App registries are the exception: each call makes a new one.
        assertNotSame(p.getAppRegistry("a"), p.getAppRegistry("a"));
        assertTrue(p.getConfiguration() instanceof ConfigurationImpl);
        // The font service passes names through unchanged and has no list of canonical fonts;
        // getCallerClass answers null.
        assertEquals("Serif", p.getFontService().getCanonicalFontName("Serif", "x"));
        assertNull(p.getFontService().getAvailableCanonicalFonts("Serif"));
        assertNull(p.getCVMService().getCallerClass(1));
        assertFalse(p.hasFeature("x"));
    }
}
