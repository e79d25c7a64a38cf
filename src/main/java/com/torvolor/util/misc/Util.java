package com.torvolor.util.misc;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This class contains utility functions dealing with OS specifics.
 */
public class Util
{
   /**
    * Every native method in this class depends on this library, so loading Util fails if it is
    * missing.
    */
   static
   {
      System.loadLibrary("jnimiscutil");
   }

    /**
     * Set the syslog ident string.
     */
    public static synchronized void setSyslogIdent(String ident)
    {
        // NOTE this function is a NO-OP.
    }

    /**
     * library call for init syslog
     */
    static native void sysInitSyslog(String ident);

    /**
     * Write to the syslog.
     *
     * @param statusbuf Byte array to write to syslog
     * @param priority Priority for syslog message
     * @return status of message logged (success or not)
     */
    static native int sysSyslog(byte[] statusbuf, int priority);
    
   /**
    * Write to the syslog with the given priority and length.
    *
    * @param statusbuf Byte array to write to syslog
    * @param priority Priority for syslog message
    * @param buflen buffer length
    * @return status of message logged (success or not)
    */
    static native int sysSyslogEx(byte[] statusbuf, int priority, int buflen);

   /**
    * Write to the syslog.
    *
    * @param statusbuf Byte array to write to syslog
    * @param priority Priority for syslog message
    * @return status of message logged (success or not)
    */
    public static int syslog(byte[] statusbuf, int priority)
    {
        // Returns whatever status the native call reports; it adds no checks of its own.
        return sysSyslog(statusbuf, priority);
    }

    /**
     * Write to the syslog with the given priority and length.
     *
     * @param statusbuf Byte array to write to syslog
     * @param priority Priority for syslog message
     * @param buflen buffer length
     * @return status of message logged (success or not)
     */
     public static int syslogWithPriority(byte[] statusbuf, int priority, int buflen)
     {
         return sysSyslogEx(statusbuf, priority, buflen);
     }

     /**
     * The contents of the file have to be hidden from regular users
     *
     * @param pathName File path to hide
     */
    public static native void makePathHidden(String pathName);

    /**
     * Set the system time.
     *
     * @param utcTimeInSecs
     * @return status of setting clock (success or not)
     */
    public static native int setSystemTime(int utcTimeInSecs);
    
    private static final String conservativeDisablePath = "/sys/devices/system/cpu/cpu0/cpufreq/conservative/disable";
           
    /**
     * Writes "0" to enable and "1" to disable, since the file is a disable flag. Any write error
     * is ignored, so the caller cannot tell whether the setting took effect.
     */
    public static void setConservativeEnabled(boolean enabled)
    {
        FileWriter writer = null;
        try {
            writer = new FileWriter(conservativeDisablePath);
            writer.write((enabled ? "0" : "1") + "\n");
        } catch (IOException e) {
        } finally {
        if (writer != null) {
        try {
            writer.close();
            writer = null;
        } catch (Exception e) {}
	}
      
        }
    }

    /**
     * Call this method to run a shell command on the device.
     *
     * @param shellCmd String command to run
     * @return result of the command.
     */

    public static String runShellCommand(String shellCmd)
    {
        Reader outStream = null;
        Reader errStream = null;
        String outbuf = null;

        try
        {
            String[] args = new String[]{"/bin/sh", "-c", shellCmd };

            StringBuffer result = new StringBuffer();

            int bytesRead = 0;
            char[] buffer = new char[2048];
            boolean checkAgain = true;

            Process p = Runtime.getRuntime().exec( args );
            outStream = new InputStreamReader(p.getInputStream());
            errStream = new InputStreamReader(p.getErrorStream());

            // Polls every 250 ms. The loop runs again while either stream produced data or reached
            // end, and stops only once no data is ready and exitValue shows the process has ended.
            while ( checkAgain )
            {
                checkAgain = false;
                Thread.sleep(250);
                if ( ( errStream != null ) && errStream.ready() )
                {
                    // One buffer is shared by both streams; each chunk is appended before the next
                    // read overwrites it.
                    bytesRead = errStream.read( buffer, 0, buffer.length );
                    if ( bytesRead > 0 )
                    {
                        result.append( buffer, 0, bytesRead );
                        checkAgain = true;
                    }
                    else if ( bytesRead < 0 )
                    {
                        errStream.close();
                        errStream = null;
                        checkAgain = true;
                    }
                }
                if ( ( outStream != null ) && outStream.ready() )
                {
                    bytesRead = outStream.read( buffer, 0, buffer.length );
                    if ( bytesRead > 0 )
                    {
                        result.append( buffer, 0, bytesRead );
                        checkAgain = true;
                    }
                    else if ( bytesRead < 0 )
                    {
                        outStream.close();
                        outStream = null;
                        checkAgain = true;
                    }
                }

                // exitValue throws IllegalThreadStateException while the process is still running,
                // which keeps the loop going.
                if (!checkAgain)
                {
                    try
                    {
                        p.exitValue();
                    }
                    catch (java.lang.IllegalThreadStateException e)
                    {
                        checkAgain = true;
                    }
                }
            }

            outbuf = result.toString();

        } catch (Exception e) {
            outbuf = e.toString();
        } finally {
            // Closes any stream still open if the loop ended early through an exception.
            if (errStream != null) {
                try { errStream.close(); } catch (Exception e) {}
            }
            if (outStream != null) {
                try { outStream.close(); } catch (Exception e) {}
            }
        }
        return(outbuf);
    }

   /**
    * This function writes the information displayed on the 
    * device display on the e-ink screen.
    */
   public static native void drawBarcode();
}
