/*
 * Stand-in host launcher: starts the OSGi framework (Apache Felix) with the platform bundle's
 * activator as a system bundle activator, prints the services registered, and stops the framework,
 * which stops the bundle.
 */
package com.torvolor.launcher;

import com.torvolor.linux.arm.SystemServicesProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class BundleLauncher
{
    /**
     * Starts Felix with the activator, keeping the framework's storage in the given directory.
     */
    public static Felix start(BundleActivator activator, File storage) throws Exception
    {
        List activators = new ArrayList();
        activators.add(activator);
        Map config = new HashMap();
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, activators);
        config.put(Constants.FRAMEWORK_STORAGE, storage.getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix felix = new Felix(config);
        felix.start();
        return felix;
    }

    public static void main(String[] args) throws Exception
    {
        File storage = File.createTempFile("felix", "");
        storage.delete();
        Felix felix = start(new SystemServicesProvider(), storage);

        ServiceReference[] refs = felix.getBundleContext().getAllServiceReferences(null, null);
        for (int i = 0; i < refs.length; i++) {
            System.out.println(Arrays.asList((String[]) refs[i].getProperty(Constants.OBJECTCLASS)));
        }

        felix.stop();
        felix.waitForStop(0);
        delete(storage);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
